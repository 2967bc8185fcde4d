/*
 * Runs a single consumer loop over an event queue. Other threads call postEvent to append an event
 * or sendEvent to push one to the front. run repeatedly takes the head through waitForEvent and
 * passes it to executeEvents, which subclasses override along with the abstract logging hooks.
 * m_eventQueue is the monitor shared by producers and the consumer. stopThread clears m_running
 * and wakes the loop, after which waitForEvent throws and the loop ends.
 */
package com.galletro.ipccom;

import java.rmi.server.UID;
import java.util.LinkedList;

public abstract class IPCComThread extends Thread implements IIPCComThread{

	private static final String THREAD_FACILITY      = "IPCComThread";

	
	public static final long IPCTHREADSTATE_NULL              = 0;
	
	
	public static final long IPCTHREADSTATE_INITIALIZING      = 1;
	
	
	public static final long IPCTHREADSTATE_INITIALIZEFAIL    = 2;
	
	
	public static final long IPCTHREADSTATE_STARTING          = 3;
	
	
	public static final long IPCTHREADSTATE_WAITEVENT         = 4;
	
	
	public static final long IPCTHREADSTATE_WAITMESSAGE       = 5;
	
	
	public static final long IPCTHREADSTATE_SENDMESSAGE       = 6;
	
	
	public static final long IPCTHREADSTATE_RUN               = 7;
	
	
	public static final long IPCTHREADSTATE_PROCESSEVENTS     = 8;
	
	
	public static final long IPCTHREADSTATE_PROCESSMESSAGE    = 9;
	
	
	public static final long IPCTHREADSTATE_ENDING            = 10;
	
	
	protected String m_objUUID                 = (new UID()).toString();
	
	protected LinkedList m_eventQueue = new LinkedList();
	
	/**
	 * Updated by run: WAITEVENT while blocked on the queue, PROCESSEVENTS while executeEvents
	 * runs.
	 */
	protected long    m_objState               = IPCTHREADSTATE_NULL;
	
	protected Long    m_syncPoint              = new Long(0);
	
	protected boolean m_running                = true;

	public IPCComThread(String threadName) {
		super();
		setName(threadName);
	}
	
	public IPCComThread() {
		super();
	}
	
	protected void finalize() throws Throwable {
		if (getLoggingLevel() >= 4L) {
			doLogMessage(this.getName(), 4L, 
					"finalize()" );
		}
		m_objUUID    = null;
		m_syncPoint  = null;
		m_eventQueue.clear();
		super.finalize();
	}
	
	public String threadUUID(){
		return m_objUUID;
	}
	
	/**
	 * Any exception from waiting or executing is logged and the loop continues. It exits only once
	 * m_running is false, which makes waitForEvent throw and the loop condition fail.
	 */
	public void run(){
		if (getLoggingLevel() >= 4L) {
			doLogMessage(this.getName(), 4L, 
					"Run()" );
		}
		while(m_running){

			IIPCComEvent event = null;
			m_objState = IPCTHREADSTATE_RUN;
			try{
				m_objState = IPCTHREADSTATE_WAITEVENT;
				event      = waitForEvent();
				m_objState = IPCTHREADSTATE_PROCESSEVENTS;
				executeEvents(event); 
			}catch(IPCException e){
				if (3L >= getLoggingLevel()){
					doLogException(this.getName(), -1, 3L, e);
				}
			}
			catch (Exception e) {
				if (3L >= getLoggingLevel()){
					doLogException(this.getName(), -1, 3L, e);
				}
			}							
		}

	}
	
	/**
	 * Notifies only when the queue was empty, since the consumer waits only then; a non-empty
	 * queue is drained without waiting.
	 */
	public void postEvent(IIPCComEvent oEvent) throws IPCException{
		if (getLoggingLevel() >= 4L) {
			doLogMessage(this.getName(), 4L, 
					"postEvent(" + ((oEvent ==  null) ? "null" : oEvent.toString()) + ")" );
		}
		synchronized(m_eventQueue){
			boolean doNotify = m_eventQueue.isEmpty();
			m_eventQueue.addLast(oEvent);
			if (doNotify){
				m_eventQueue.notify();
			}
		}

	}
	
	/**
	 * Works like postEvent but queues at the head, so this event is taken before all events
	 * already queued.
	 */
	public void sendEvent(IIPCComEvent oEvent) throws IPCException{
		if (getLoggingLevel() >= 4L) {
			doLogMessage(this.getName(), 4L, 
					"sendEvent(" + ((oEvent ==  null) ? "null" : oEvent.toString()) + ")" );
		}      
		synchronized(m_eventQueue){
			boolean doNotify = m_eventQueue.isEmpty();
			m_eventQueue.addFirst(oEvent);
			if (doNotify){
				m_eventQueue.notify();
			}
		}

	}

	/**
	 * Interrupting the thread does not end a wait: waitForEvent swallows the InterruptedException
	 * and waits again while the queue is empty.
	 */
	public void processEvents(){
		if (getLoggingLevel() >= 4L) {
			doLogMessage(this.getName(), 4L, 
					"Run()" );
		}

		interrupt();
	}

	
	/**
	 * Setting m_running before notifying means the woken waiter sees the flag and stops instead of
	 * waiting again.
	 */
	public void stopThread(){
		if (getLoggingLevel() >= 4L) {
			doLogMessage(this.getName(), 4L, 
					"stopThread()" );
		}
		m_running = false;
		synchronized(m_eventQueue){
			m_eventQueue.notify();
		}

	}

	protected void executeEvents(IIPCComEvent oEvent) throws IPCException{
		if (getLoggingLevel() >= 4L) {
			doLogMessage(this.getName(), 4L, 
					"executeEvents(" + ((oEvent ==  null) ? "null" : oEvent.toString()) + ")" );
		}
	}
	
	
	abstract protected void doLogMessage(String facility, long level, String message);
	
	
	abstract protected void doLogError(String facility, long errNo, long level, String message);
	
	
	abstract protected void doLogException(String facility, long errNo, long level, java.lang.Exception ex);	
	
	
	abstract protected long  getLoggingLevel(); 

	  
    protected IIPCComEvent waitForEvent() throws IPCException {

    	if (getLoggingLevel() >= 4L) {
    		doLogMessage(super.getName(), 4L, 
    				"waitForEvent()" );
    	}

    	IIPCComEvent event = null;
		synchronized(m_eventQueue){
			// Both conditions are re-checked after each wakeup, so spurious or interrupt wakeups
			// go back to waiting.
			while ((m_eventQueue.isEmpty() == true) && (m_running == true)){
				try{
					m_eventQueue.wait();
				}catch(java.lang.InterruptedException ie){
				}
			}
			// A stop takes precedence over queued events; any events left in the queue are not
			// returned.
			if (m_running != true){
				IPCException ex = new IPCException(IPCError.IPCError_InternalError, THREAD_FACILITY,
				"This thread has been stopped");
				if (2L >= getLoggingLevel()) {
					doLogException(super.getName(), -1, 2L, ex);
				}
				throw ex;
			}
			event = (IIPCComEvent)m_eventQueue.remove(0);
			// A null passed to postEvent or sendEvent ends up here and is reported as an internal
			// error instead of being returned.
			if (event == null){
				IPCException ex = new IPCException(IPCError.IPCError_InternalError, THREAD_FACILITY,
				"Error event was not posted to queue");
				if (2L >= getLoggingLevel()) {
					doLogException(super.getName(), -1, 2L, ex);
				}
				throw ex;
			}
		}				
		
    	if (getLoggingLevel() >= 5L) {
    		doLogMessage(super.getName(), 4L, 
    				"Received event: " + ((event ==  null) ? "null" : event.toString()) 
    				+ " after waiting on event queue: " 
    				+ ((m_eventQueue ==  null) ? "null" : Integer.toString(m_eventQueue.hashCode()))
    				);
    	}

    	return event;
    }
    

    
}
