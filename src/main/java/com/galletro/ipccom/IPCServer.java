package com.galletro.ipccom;

import java.io.InputStream;
import java.util.LinkedList;

/**
 *	class IPCServer implements interface IIPCServer and provides the necessary functionality
 *  for managing individual server connections from client processes. Since some of the 
 *  functionality for dealing with the connectivity is generic to both the Server and Client
 *  side, these common elements have been factored out into the parent class (IPCComPeer).
 *
 */
public class IPCServer extends IPCComPeer implements IIPCServer 
{
	private static int s_instanceID = 1;
	protected static final String FACILITY_NAME = "IPCServer";
	
	protected IIPCServerManager m_serverManager = null;
	/**
	 * Connections count as accepted until rejectConnection is called.
	 */
	protected boolean m_acceptedConnection = true;
	
	/**
	 * Default constructor 
	 */
	public IPCServer() 
	{
		super(IPCServer.newThreadName());
		m_logFacility = FACILITY_NAME;
		m_isServer = true;
		m_isConnected = true;
	}
	
	/**
	 * Specific constructor for this class.
	 * 
	 * @param parentManager - instance of the IPCServerManger that is managing the IPCServer
	 * @param transport - the communications endpoint represented by the abstraction
	 * @param connectionID - the unique identifier that represents this connection.
	 * @param serverProperties - property set with all of the configuration details.
	 */
	public IPCServer(IIPCServerManager parentManager,
					  IIPCEndPoint transport, 
					  String connectionID,
					  IIPCProperties serverProperties)
	{
		super(IPCServer.newThreadName());
		m_logFacility = FACILITY_NAME;
		m_serverManager=parentManager;
		m_transport = transport;
		m_serverProperties = serverProperties;
		m_connectionID = connectionID;
		m_isServer = true;
		m_isConnected = true;

		// A failed initializeServer is not thrown to the caller. It is kept in m_lastError and the
		// state becomes IPCTHREADSTATE_INITIALIZEFAIL, so whoever creates the server must check
		// the state.
		try
		{
			m_objState = IPCTHREADSTATE_INITIALIZING;
			initializeServer();
			m_objState = IPCTHREADSTATE_STARTING;
		}
		catch (IPCException e)
		{
			m_lastError = e;
			m_objState = IPCTHREADSTATE_INITIALIZEFAIL;
		}
		
		try {
			// This needs the concrete IPCServerManager. A null manager or another implementation
			// is caught below and leaves m_srcURL unset. The result looks like managerURL +
			// "/com.galletro.ipccom.IPCServer?objid=" + m_objUUID, with a subclass's own name if
			// subclassed.
			m_srcURL = ((IPCServerManager)m_serverManager).managerURL() 
						+ "/" + this.getClass().getName() 
						+ "?objid=" + m_objUUID;
		} catch (Exception ex) {
			if (3L >= this.getLoggingLevel()) {
				this.doLogException(getName(), -1, 3L, ex);
			}
		}
	}
	
	/**
	 * Call cleanup when object is released
	 * 
	 * @exception Throwable - Will throw finalizer's Throwable
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(this.getName(), 4L, "finalize()");
		}
		// The finalizer runs cleanupServer and then the parent's finalize.
		m_lastError = null;
		cleanupServer();
		super.finalize();
	}
	
	/**
	 * Retrieve the URL that identifies the destination for this end of the connection
	 * 
	 * @return String value of the destination address 
	 */
	@Override
	public String destinationURL()
	{
		// As in most methods here, each call first clears m_lastError, so it reflects only the
		// latest call.
		m_lastError = null;
		return m_destURL;
	}
	
	/**
	 * Set the URL that identifies the destination for this end of the connection
	 * 
	 * @param id - String value of the destination address 
	 */
	@Override
	public void setDestinationURL(String id)
	{
		m_lastError = null;
		m_destURL  = id;
	}
	
	/**
	 * Retrieve the URL that idenfifies the local IPCServer instance
	 * 
	 * @return String value of the local server's address 
	 */
	@Override
	public String sourceURL()
	{
		m_lastError = null;
		return m_srcURL;
	}
	/**
	 * Retrieve the connection id that idenfifies the associated client connection (server side)
	 * 
	 * @return String value of the connection id 
	 */
	@Override
	public String connectionID()
	{
		m_lastError = null;
		return m_connectionID;
	}
	
	/**
	 * Retrieve the parent server manager's interface
	 * 
	 * @return IIPCServerManager reference to the parent object
	 */
	@Override
	public IIPCServerManager parentServer()
	{
		m_lastError = null;
		return m_serverManager;
	}

	/**
	 * Initialize the IPCServer instance and start the handler thread for the transport.
	 * 
	 * @exception IPCException - implmentation specific error 
	 */
	@Override
	public void initializeServer() throws IPCException
	{
		if (this.getLoggingLevel() >= 4L) {
			doLogMessage(getName(), 4L, "initializeServer()");
		}
		m_lastError = null;
		
		m_handlerThread = new IPCHandlerThread();
		// Only IPCTcpEndPoint transports are accepted. Any other endpoint throws
		// ClassCastException, which is not an IPCException, so the constructor's catch does not
		// turn it into IPCTHREADSTATE_INITIALIZEFAIL.
		m_handlerThread.initialize((IPCTcpEndPoint) m_transport);
		m_handlerThread.start();
	}
	
	/**
	 * Cleanup the resources used by this object. 
	 */
	@Override
	public void cleanupServer()
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(this.getName(), 4L, "cleanupServer()");
		}
		m_lastError = null;
	}
	
	/**
	 * Awaits the arrival of the next client request; currently returns null without waiting.
	 * 
	 * @param inputTimeout - value is in milliseconds, value 0 == indefinite timeout
	 * @return IIPCInputMessage - an instance that supports the interface
	 */ 
	@Override
	public IIPCInputMessage waitForMessage(long inputTimeout) throws IPCException
	{
		IIPCInputMessage retValue = null;
		
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(this.getName(), 4L, "waitForMessage(" + inputTimeout + ")");
		}
		m_lastError = null;
		
		// Next, let's save the current state so we can get back here
		long lastState = m_objState;
		
		// Then, we'll let anyone querying us know that we are WAITING!
		m_objState = IPCTHREADSTATE_WAITMESSAGE;

		// Then change the state to busy
		m_objState = IPCTHREADSTATE_PROCESSMESSAGE;

		// Now that our work is done... let's get out of here
		m_objState = lastState;
		
		return retValue;
	}

	/**
	 * Non-blocking call for sending the response message
	 * 
	 * @param responseMessage - instance of IIPCOutputMessage representing the return data
	 */ 
	@Override
	public void sendResponse(IIPCOutputMessage responseMessage) throws IPCException
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(this.getName(), 4L, "sendResponse(" + (responseMessage==null ? "null" : responseMessage.toString()) + ")");
		}
		m_lastError = null;
	}
	
	/**
	 * Non-blocking call for accepting a connection.
	 */ 
	@Override
	public void acceptConnection() throws IPCException
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(this.getName(), 4L, "acceptConnection()");
		}
		m_lastError = null;
		m_acceptedConnection = true;
	}
	
	/**
	 * Boolean flag indicating the state of the connection and whether it has been accepted to service connections.
	 */ 
	@Override
	public boolean acceptedConnection() throws IPCException
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(this.getName(), 4L, "acceptedConnection()");
		}
		m_lastError = null;
		return m_acceptedConnection;
	}
	
	/**
	 * Non-blocking call for rejecting a connection.
	 */ 
	@Override
	public void rejectConnection() throws IPCException
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(this.getName(), 4L, "rejectConnection()");
		}
		m_lastError = null;
		// Clearing m_isConnected makes a later callbackToClient fail with error -3.
		// acceptConnection does not set it back.
		m_acceptedConnection = false;
		m_isConnected = false;
	}
	
	/**
	 * Callback to client. This method allows the server to make a callback the associated client.
	 * 
	 * @param callbackMessage - containing the message for the client process
	 * @param responseTimeout - amount of time the operation will wait for the response
	 * 
	 * @return IIPCInputMessage - instance of a message that contains the response data
	 */ 
	@Override
	public IIPCInputMessage callbackToClient(IIPCOutputMessage callbackMessage, long responseTimeout) throws IPCException
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(this.getName(), 4L, 
					"callbackToClient(" + (callbackMessage==null ? "null" : callbackMessage.toString()) + responseTimeout + ")");
		}
		
		// Do we have a valid connection?
		if (!m_isConnected) {
			m_lastError = new IPCException(-3L, 
					FACILITY_NAME, 
					"Attempting to send callback on an server instance that is not running");
			if (2L >= this.getLoggingLevel()) {
				this.doLogException(getName(), -1, 2L, m_lastError);
			}
			throw m_lastError;
		}
		
		m_lastError = null;
		// A null callbackMessage throws NullPointerException here, after the connection check but
		// before any request is registered or sent.
		String requestUUID = callbackMessage.messageNumber();
		LinkedList respQ = new LinkedList();
		
		// First, let's relate the response queue with the request id so that we are able to provide the response 
		// back to the calling thread. We do that by storing the information with the parent's IPCServerManager.
		storeSyncRequest(requestUUID, respQ);
		
		// Next, let's wrap the client message with an implementation specific request & send things on their way
		IPCComOutputMessage msg = createCallbackMessage(requestUUID, callbackMessage, 1L);
		// The event code 9 and the code 9 given to initComOutputMessage in createCallbackMessage
		// are used together by both callback paths.
		IPCComEvent sendEvent = new IPCComEvent(9, requestUUID, m_transport.threadUUID(), this, msg);
		
		if (this.getLoggingLevel() >= 3L) {
			this.doLogMessage(getName(), 3L, 
				"Sending synchronous callback message from server: " + getName() + " to client: " + destinationURL());
		}
		
		m_transport.postEvent(sendEvent);
		
		if (this.getLoggingLevel() >= 5L) {
			this.doLogMessage(getName(), 5L,
					"Posted message to endpoint: " + m_transport.toString());
			this.doLogMessage(getName(), 5L,
					"Request id: " + requestUUID);
			this.doLogMessage(getName(), 5L,
					"Waiting for request on queue: " + respQ.toString());
		}
		
		// Finally, let's block this thread so that it won't return to the application code until:
		//	A) A response to this request has been received
		//  B) A timeout has occurred
		IPCInputMessage rspMsg = waitForSyncResponse(respQ, responseTimeout);
		
		if (this.getLoggingLevel() >= 5L) {
			this.doLogMessage(getName(), 5L, 
					"Synchronous callback response was received and now will be evaluated");
		}
		
		// That's it... let's return from the method that led us here
		return evaluateCallbackResponse(rspMsg);
	}
	
	/**
	 * asynchronous callback to Client. This method provides an asynchronous call to return control immediately after the 
	 * send operation has been initiated.
	 * 
	 * @param callbackMessage IIPCOutputMessage - containing the message for the client process
	 * @param asyncResponseFlag - flag to determine how the server wants the response handed off to it.
	 * 
	 * @return String - String request UUID from the callback message
	 */ 
	@Override
	public String callbackAsyncToClient(IIPCOutputMessage callbackMessage, long asyncResponseFlag) throws IPCException
	{
		// Unlike callbackToClient, this path neither checks m_isConnected nor registers a wait
		// queue. Any reply is left to the handling chosen by asyncResponseFlag.
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(getName(), 4L, 
					"callbackAsyncToClient(" + (callbackMessage==null ? "null" : callbackMessage.toString()) + asyncResponseFlag + ")");
		}
		
		String requestUUID = null;
		m_lastError = null;
		
		// First, let's create an implementation specific message wrapper for the client message.
		requestUUID = callbackMessage.messageNumber();
		IPCComOutputMessage msg = createCallbackMessage(requestUUID, callbackMessage, asyncResponseFlag);
		IPCComEvent sendEvent = new IPCComEvent(9, requestUUID, m_transport.threadUUID(), this, msg);
		
		if (this.getLoggingLevel() >= 3L) {
			this.doLogMessage(getName(), 3L, 
				"Sending asynchronous callback message from server: " + getName() + " to client: " + destinationURL());
		}

		m_transport.postEvent(sendEvent);

		if (this.getLoggingLevel() >= 5L) {
			this.doLogMessage(getName(), 5L,
					"Posted message to endpoint: " + m_transport.toString());
			this.doLogMessage(getName(), 5L,
				"Request id: " + requestUUID);
		}
		
		// This returns messageNumber() read again from the message, the same call that produced
		// requestUUID above.
		return callbackMessage.messageNumber();
	}
	
	/**
	 * Retrieve the client properties associated with this connection
	 * 
	 * @return IIPCProperties - the client's property set
	 */ 
	@Override
	public IIPCProperties getClientProperties()
	{
		m_lastError = null;
		return m_clientProperties;
	}
	
	/**
	 * Set the client properties associated with this connection
	 * 
	 * @param properties - an instance of IIPCProperties representing the connection's properties
	 * 
	 */ 
	@Override
	public void setClientProperties(IIPCProperties properties)
	{
		m_lastError = null;
		m_clientProperties = properties;
	}
	
	/**
	 * Protected method for processing all of the events posted by the runnable
	 * 
	 */ 
	protected void executeEvents() throws IPCException
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(getName(), 4L, "executeEvents()");
		}
		m_lastError = null;

		IPCComEvent event = null;
		m_lastError = null;
		
		// The state stays IPCTHREADSTATE_PROCESSEVENTS after the queue is empty; nothing here
		// resets it.
		m_objState = IPCTHREADSTATE_PROCESSEVENTS;	
		
		// The size is checked again on each pass, so events queued while earlier ones run are
		// drained too, in FIFO order.
		while(m_eventQueue.size() > 0) {		
			event = (IPCComEvent) m_eventQueue.removeFirst();
			// This calls the overload that handles a single event.
			executeEvents (event);
		}
	}
	
	/**
	 * Create the protocol specific callback message
	 * 
	 * @param requestID - the String request ID for the callback 
	 * @param msg - IIPCOutputMessage representation of the actual output message
	 * @param responseFlag - long value for indicating the type of response desired by the server
	 * 
	 * @return IPCComOutputMessage - wrapper message that will be sent down to the IPC infrastructure
	 */ 
	protected IPCComOutputMessage createCallbackMessage(String requestID, IIPCOutputMessage msg, long responseFlag)
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(getName(), 4L, 
					"createCallbackMessage(" + 
							(requestID==null ? "null" : requestID) + ", " + 
							(msg==null? "null" : msg.toString()) + ", " + 
							responseFlag + ")");
		}
		
		m_lastError = null;
		IPCComOutputMessage oObj = new IPCComOutputMessage();
		oObj.initComOutputMessage(9, 0, 0, msg, responseFlag);
		return oObj;
	}
	
	/**
	 * Evaluate the response received fron the client
	 * 
	 * @param rspMsg - IPCInputMessage representation of the return data response from the client
	 */ 
	protected IIPCInputMessage evaluateCallbackResponse(IPCInputMessage rspMsg) throws IPCException
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(getName(), 4L, 
					"evaluateCallbackResponse(" + 
						(rspMsg==null ? "null" : rspMsg.toString()) + ")");
		}
		m_lastError = null;
		
		IIPCInputMessage inMsg = null;
		
		if(rspMsg == null) {
			m_lastError = new IPCException( -100L, 
											FACILITY_NAME, 
											"Improper connect response received");
			if (2L >= this.getLoggingLevel()) {
				this.doLogException(getName(), -1, 2L, m_lastError);
			}
			throw m_lastError;
		}
		else {
			// The response must be an IPCComInputMessage; any other IPCInputMessage throws
			// ClassCastException.
			IPCComInputMessage im = (IPCComInputMessage)rspMsg;
			// The body message id is narrowed to short before the typed input message is created.
			inMsg = newInputMessage((short)im.bodyMsgID(),
												  im.messageBitMask(),
												  im.messageStatus());
			
			if (this.getLoggingLevel() >= 5L) {
				this.doLogMessage(getName(), 5L,
						"Evaluating Send Response message and create an input message of type: " + 
						im.bodyMsgID());
			}
			
			inMsg.readFrom((InputStream) im.getBufferInputStream());
		}

		return inMsg;
	}
	
	@Override
	protected void doLogMessage(String ipccomFacilityName,
									long ipccomErrorLevel, 
									String ipccomMessageDetail)
	{
		// Logging goes only through the parent manager. An instance made with the default
		// constructor logs nothing.
		if (m_serverManager != null) {
			m_serverManager.doLogMessage(ipccomFacilityName, ipccomErrorLevel, ipccomMessageDetail);
		}
	}
	
	@Override
	protected void doLogError(String ipccomFacilityName,
									long ipccomErrorCode, 
									long ipccomErrorLevel, 
									String ipccomErrorDetail)
	{
		if (m_serverManager != null) {
			m_serverManager.doLogError(ipccomFacilityName, ipccomErrorCode, ipccomErrorLevel, ipccomErrorDetail);
		}
	}
	
	@Override
	protected void doLogException(String ipccomFacilityName,
									long ipccomErrorCode, 
									long ipccomErrorLevel, 
									Exception ex)
	{
		if (m_serverManager != null) {
			m_serverManager.doLogException(ipccomFacilityName, ipccomErrorCode, ipccomErrorLevel, ex);
		}
	}
	
	@Override
	protected long getLoggingLevel()
	{
		// With no manager, or if the manager throws, the level is 0. Every ">= 4L" and ">= 5L"
		// trace is then skipped, and the log methods below drop output anyway because they also
		// need a manager.
		long ll = 0;
		if (m_serverManager != null) {
			try {
				ll = m_serverManager.getLoggingLevel();
			}
			catch (Exception e) {} // Ignore any errors from the server manager
		}
		return ll;
	}
	
	/**
	 * Evaluate for disconnection response received from the client
	 * 
	 * @param rspMsg - IPCInputMessage representation of the return data response from the client
	 */ 
	@Override
	protected void evaluateDisconnectResponse(IPCInputMessage rspMsg) throws IPCException
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(getName(), 4L, 
					"evaluateDisconnectResponse(" + (rspMsg==null ? "null" : rspMsg.toString()) + ")");
		}
		m_lastError = null;
		//TODO: Evaluate the response and determine if it really was a disconnect response
		
		m_serverManager.completeDisconnect(this);
	}

	@Override
	protected String destinationID()
	{
		return m_destURL;
	}
	
	@Override
	protected void storeSyncRequest(String uuid, LinkedList waitQ) throws IPCException
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(getName(), 4L, 
					"storeSyncRequest(" + (uuid==null ? "null" : uuid) + ", " + 
							(waitQ==null ? "null" : waitQ.toString()) + ")");
		}
		m_lastError = null;
		// Registration is twofold: the manager maps uuid to the queue for routing responses, and
		// the local list is guarded by its own lock. A null m_serverManager throws
		// NullPointerException before the local add.
		m_serverManager.addSyncRequest(uuid, waitQ);
		synchronized (m_syncWaitList) {
			m_syncWaitList.add(waitQ);
		}
	}
	
	@Override
	protected void removeSyncRequest(String uuid, LinkedList waitQ) throws IPCException
	{
		if (this.getLoggingLevel() >= 4L) {
			this.doLogMessage(getName(), 4L, 
					"removeSyncRequest(" + (uuid==null ? "null" : uuid) + ", " + 
							(waitQ==null ? "null" : waitQ.toString()) + ")");
		}
		m_lastError = null;
		// The manager entry is removed by uuid alone, while the local list is removed by queue
		// identity.
		m_serverManager.removeSyncRequest(uuid);
		synchronized (m_syncWaitList) {
			m_syncWaitList.remove(waitQ);
		}
	}
	
	private static String newThreadName()
	{
		// The name takes the counter value before the increment. The first instance is "IPCServer
		// - 1", the second "IPCServer - 2".
		String name = FACILITY_NAME + " - " + IPCServer.s_instanceID;
		IPCServer.incrementInstanceCount();
		return name;
	}
	
	private static void incrementInstanceCount()
	{
		// The increment is done under the class lock.
		synchronized (IPCServer.class) {
			IPCServer.s_instanceID++;
			
		}
	}
}
