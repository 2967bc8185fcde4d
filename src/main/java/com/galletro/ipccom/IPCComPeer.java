package com.galletro.ipccom;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Describes IPC peer object that is used to support IPC communications
 * between client and server nodes
 * 
 */
public abstract class IPCComPeer extends IPCComThread
	implements IIPCAsyncMessageHandler,
			   IIPCAsyncResponseHandler,
			   IIPCCallbackHandler,
			   IIPCConnectionHandler
{
	/** name of logging facility for this object **/
	protected String m_logFacility = "IPCComPeer";

	/** source IPC URL for this object instance **/
	protected String m_srcURL = "";

	/** destination IPC URL for this object instance **/
	protected String m_destURL = "";

	/** the client level session properties object **/
	protected IIPCProperties m_clientProperties = null;

	/** the server level session properties object **/
	protected IIPCProperties m_serverProperties = null;

	/** handler for asynchronous message responses generated 
	    by the IPC framework  **/
	protected IIPCAsyncResponseHandler m_responseHandler = this;

	/** handler for asynchronous messages sent to the
	    current client/server **/
	protected IIPCAsyncMessageHandler  m_messageHandler = this;

	/** handler for async callbacks initiated by the
        current client/server **/
	protected IIPCCallbackHandler      m_callbackHandler = this;

	/** Handler for asynchronous connection change
	    notifications (i.e. disconnections, reconnections)
	**/
	protected IIPCConnectionHandler    m_connectHandler = this;

	/** Transport object, posts events and receives handler events **/
	protected IIPCEndPoint m_transport = null;
	
	/** Class level connection id **/
	protected String m_connectionID = "";
	
	/** registered incoming messages **/
	protected Hashtable m_inMessageRegistry = new Hashtable();
	
	/** registered outgoing messages **/
	protected Hashtable m_outMessageRegistry = new Hashtable();

	/** temporary hashtable to hold the registered message class loaders **/
	protected Hashtable m_messageLoaderObjs = new Hashtable();

	/** last error encountered **/
	protected IPCException m_lastError = null;

	/** Indicates this connection is aborted as a result of a fatal error */
	protected boolean m_connectionAborted = false;
	
	/**
	 * current context of the API -- server or client 
	 **/
	protected boolean m_isServer = false;

	/** indicates the client/not client is still connected to 
		the IPC bus **/
	protected boolean m_isConnected = false;

	/** currently active input message being processed **/
	protected IIPCInputMessage m_inputMessage = null;

	/** Queue of output messages used while processing callbacks
		and responses **/
	protected LinkedList m_outputMessageList = new LinkedList();

	/** Input message queue used to preserve order of messages
	    if the message is going to be processed later due to multiple
	    incoming messages being received **/
	protected LinkedList m_inputMessageList = new LinkedList();

	/** Message ID to wait on after the peer  
		events are completed **/
	protected String m_waitMessageID = null;

	/** Peer event handler thread **/
	protected IPCHandlerThread m_handlerThread = null;

	/** Synchronize wait queue list **/
	protected ArrayList m_syncWaitList = new ArrayList();
	
	/** Holds a registered message entry **/
	protected class RegisteredMessage {
		/** message id **/
		public short m_messageID;

		/** message class name **/
		public String m_msgClass = null;

		/** message loader object **/
		public Object m_loader = null;

		/** Default constructor **/
		public RegisteredMessage() { 
		}

		/** parameter based constructor **/
		public RegisteredMessage(short msgID, String msgClass, Object msgLoader) {
			// Each entry maps one message id to the class used to build it. A null m_loader means
			// the class is looked up with Class.forName.
			this.m_messageID = msgID;
			this.m_msgClass = msgClass;
			this.m_loader = msgLoader;
		}


		/**
		 * Finalize the message class
		 *
		 * @exception Throwable
		 **/
		protected void finalize() throws Throwable {
			this.m_msgClass = null;
			super.finalize();
		}
	}

	
	/**
	 * Default output message class name 
	 **/
	private static final String DEFAULT_OUTPUT_CLASS = "com.galletro.ipccom.IPCOutputMessage";

	/**
	 * Default input message class name 
	 **/
	private static final String DEFAULT_INPUT_CLASS = "com.galletro.ipccom.IPCInputMessage";

	/**
	 * Default empty constructor
	 **/
	public IPCComPeer() {
		// Subclasses supply logging, storage of sync request queues, disconnect evaluation and
		// destinationID. Until other handlers are registered, the peer acts as its own message,
		// response, callback and connection handler through the default methods below, which only
		// log.
		super();		
	}

	/**
	 * standard constructor 
	 * @param String thread name
	 **/
	public IPCComPeer(String threadName) {
		super(threadName);
	}

	/**
	 * Finalize the peer object and null out member data
	 *
	 * @exception Throwable
	 **/
	protected void finalize() throws Throwable {
		if (getLoggingLevel() >= 4L) {
			doLogMessage(getName(), 
				4L, "finalize()");
		}

		m_lastError = null;
		super.finalize();
	}


	/**
	 * Return the client level session properties object associated 
	 * with the current context of this class
	 *
	 * @return IIPCProperties - client level session properties object
	 **/
	public IIPCProperties clientProperties() {
		if (getLoggingLevel() >= 4L) {
			doLogMessage(getName(), 
				4L, "clientProperties()");
		}
		m_lastError = null;
		return this.m_clientProperties;
	}

	/**
	 * Return the server level session properties object associated
	 * with the current context of this class
	 *
	 * @return IIPCProperties - server level session properties object
	 **/
	public IIPCProperties serverProperties() {
		if (getLoggingLevel() >= 4L) {
			doLogMessage(getName(), 
				4L, "serverProperties()");
		}
		m_lastError = null;
		return this.m_serverProperties;
	}
	
	/**
	 * Return a boolean value indicating whether this object is a server or not
	 *
	 * @return boolean value indicating server operations
	 **/
	public boolean isServer() {
		 m_lastError = null;
		 return this.m_isServer;
	}

	/**
	 * Registers an in-line response handler with the client/server object that is 
	 * asynchronously activated as IPC messages are received. It is
	 * not necessary to execute this method during the normal lifecycle of a
	 * client/server instance.  If an handler is already registered to this 
	 * object, the handler object specified will be replaced with the new 
	 * object.  If a null handler parameter is supplied, an exception will be
	 * generated.
	 * 
	 * @param newHandler the new asynchronous response handler that will
	 *						receive all responses from the messages sent
	 *						asynchronously by this client object
	 * @return IIPCAsyncResponseHandler previous response handler 
	 * @exception IPCException
	 **/
	public IIPCAsyncResponseHandler registerAsyncResponseHandler(IIPCAsyncResponseHandler newHandler) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L) {
			doLogMessage(getName(), 
				4L, "registerAsyncResponseHandler(" 
			+ ((newHandler == null) ? "null" : newHandler.toString()) + ")");
		}

		// clear last error message
		m_lastError = null;
		
		// Returns the handler that was in place, initially this peer itself. A null handler throws
		// code 1 and leaves the current handler unchanged.
		IIPCAsyncResponseHandler lastHandler = m_responseHandler;
		if (newHandler != null) {
			m_responseHandler = newHandler;
			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 
					5L, "Added Aysnc Response Handler: " + newHandler);		
		} else {
			m_lastError = new IPCException(
				1L,
				m_logFacility,
				"Null message response handler parameter");

			if (2L >= getLoggingLevel())
				doLogException(getName(), -1, 2L, m_lastError);

			// The exception is also kept in m_lastError, so lastError() returns it until the next
			// call on this peer clears it.
			throw m_lastError;
		}

		return lastHandler;
	}

	/**
	 * Registers an in-line message handler with the client/server object that is 
	 * asynchronously activated as IPC messages are received. It is
	 * not necessary to execute this method during the normal lifecycle of a
	 * client/server instance.  If an handler is already registered to this 
	 * object, the handler object specified will be replaced with the new 
	 * object.  If a null handler parameter is supplied, an exception will be
	 * generated.
	 * 
	 * @param newHandler the new asynchronous message handler that will
	 *						receive all messages received asynchronously
	 *						by the server object
	 * @exception IPCException
	 * @return IIPCAsyncMessageHandler previous message handler
	 **/
	public IIPCAsyncMessageHandler registerAsyncMessageHandler(IIPCAsyncMessageHandler newHandler) 
		throws IPCException
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "registerAsyncMessageHandler(" 
				+ ((newHandler == null) ? "null" : newHandler.toString()) + ")");

		// clear the last error
		m_lastError = null;

		// cache off the last handler
		IIPCAsyncMessageHandler lastHandler = m_messageHandler;

		// register the new handler if there was one provided and log the event
		if (newHandler != null) {
			m_messageHandler = newHandler;
			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 5L, 
					"Added Aysnc Message Handler: " + newHandler);		
		} else {
			m_lastError = new IPCException(
				1L,
				m_logFacility,
				"Null message handler parameter");

			if (2L >= getLoggingLevel())
				doLogException(getName(), -1, 2L, m_lastError);
				
			throw m_lastError;
		}

		// return last message handler
		return lastHandler;
	}

	/**
	 * Registers an in-line callback handler with the client object that is 
	 * asynchronously activated as IPC messages are received. It is
	 * not necessary to execute this method during the normal lifecycle of a
	 * client instance.  If an handler is already registered to this 
	 * object, the handler object specified will be replaced with the new 
	 * object.  If a null handler parameter is supplied, an exception will be
	 * generated.
	 * 
	 * @param newHandler the new asynchronous message handler that will
	 *						receive all messages received asynchronously
	 *						by the server object
	 * @return IIPCCallbackHandler - the previous callback handler
	 * @exception IPCException
	 **/
	public IIPCCallbackHandler registerCallbackHandler(IIPCCallbackHandler newHandler) 
		throws IPCException
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "registerCallbackHandler(" 
				+ ((newHandler == null) ? "null" : newHandler.toString()) + ")");
		
		// clear last error 
		m_lastError = null;

		// preserve last handler
		IIPCCallbackHandler lastHandler = m_callbackHandler;

		// register the handler if non-null, and log action
		if (newHandler != null) {
			m_callbackHandler = newHandler;		
			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 5L, "Added Callback Handler: " + newHandler);		
		} else {
			m_lastError = new IPCException(
				1L,
				m_logFacility,
				"Null message response handler parameter");

			if (2L >= getLoggingLevel())
				doLogException(getName(), -1, 2L, m_lastError);

			throw m_lastError;
		}
		
		return lastHandler;
	}

	/**
	 * Registers a connection handler with the client/server object 
	 * server object that is asynchronously activated as client 
	 * connections and disconnections occur. It is
	 * not necessary to execute this method during the normal lifecycle of a
	 * client/server instance.  If a null handler parameter is supplied an
	 * exception will be generated. 
	 * 
	 * @param newHandler the new connection handler that will
	 *						receive all asynch connect events
	 * @exception IPCException
	 * @return IIPCConnectionHandler (previous connection handler)
	 **/
	public IIPCConnectionHandler registerConnectionHandler(IIPCConnectionHandler newHandler) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "registerConnectionHandler(" 
				+ ((newHandler == null) ? "null" : newHandler.toString()) + ")");
		
		// clear last error 
		m_lastError = null;

		// hold onto the previous handler
		IIPCConnectionHandler lastHandler = m_connectHandler;

		// register the handler if non-null, and log action
		if (newHandler != null) {
			// The handler is stored with the parent manager or parent server, not in
			// m_connectHandler, so the value returned below is this peer's own field. The peer
			// must implement IIPCServer when m_isServer is true and IIPCClient otherwise, or the
			// cast throws ClassCastException.
			if (m_isServer)
				this.registerConnectionHandler((IIPCServer)this, newHandler);
			else
				this.registerConnectionHandler((IIPCClient)this, newHandler);

 			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 5L, "Added Connection Handler: " + newHandler);		
		} else {
			m_lastError = new IPCException(
				1L,
				m_logFacility,
				"Null connection handler parameter");

			if (2L >= getLoggingLevel())
				doLogException(getName(), -1, 2L, m_lastError);
				
			throw m_lastError;
		}

		return lastHandler;
	}

	/**
	 * Register an input message that can be handled by this client connection. 
	 * If the message type is already registered with a class name, the new 
	 * registration request for that message ID will replace the last registered 
	 * message id.  This allows developers to supply their own in-line versions
	 * of a message type should they desire.
	 * 
	 * @param int messageID - message ID of the message
	 * @param String messageClass - name of the class responsible for handling this
	 *				message type
	 * @exception IPCException
	 **/
	public void registerInputMessage(short messageID, String inputMessageClass) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "registerInputMessage(" 
				+ messageID + ", "
				+ ((inputMessageClass == null) ? "null" : inputMessageClass) + ")");

		// clear last error
		m_lastError = null;
		// Registers with no loader, so the class is later resolved through Class.forName.
		registerInputMessage(messageID, inputMessageClass, null);
	}

	/**
	 * Register an input message that can be handled by this client connection. 
	 * If the message type is already registered with a class name, the new 
	 * registration request for that message ID will replace the last registered 
	 * message id.  This allows developers to supply their own in-line versions
	 * of a message type should they desire.   This method also allows a message
	 * class loader object to be passed so to force a specific message to be
	 * created from a specific type.
	 * 
	 * @param int messageID - message ID of the message
	 * @param String messageClass - name of the class responsible for handling this
	 *				message type
	 * @param Object loader - class loader used to get the class for the supplied message
	 * @exception IPCException
	 **/
	public void registerInputMessage(short messageID, String inputMessageClass, Object loader) 
		throws IPCException 
	{
		// clear last error
		m_lastError = null;

		// Do not register the message if its null - nothing to do
		if (inputMessageClass != null) {

			// create a message id object, create a message object
			Short msgVal = new Short(messageID);
			// A null class name is ignored without error, so any earlier registration for this id
			// stays in force. An existing entry for the same id is replaced. The loader is held as
			// Object but must be a ClassLoader by the time newInputMessage uses it.
			RegisteredMessage rm = new RegisteredMessage(messageID, inputMessageClass, loader);

			// add message ID/class name string pair to the registered message list
			m_inMessageRegistry.put(msgVal, rm);
		
			// log the message registration
			if (getLoggingLevel() >= 5L) {
				doLogMessage(getName(), 5L, 
					"Registered input message with id: " + messageID);
				doLogMessage(getName(), 5L, 
					"Message class: " + inputMessageClass);
				doLogMessage(getName(), 5L, 
					"Using message loader: " +
					((loader == null) ? "default loader" : loader.toString()));
			}
		}
	}

	/**
	 * Register an output message that can be handled by this client connection. 
	 * If the message type is already registered with a class name, the new 
	 * registration request for that message ID will replace the last registered 
	 * message id.  This allows developers to supply their own in-line versions
	 * of a message type should they desire.
	 * 
	 * @param int messageID - message ID of the message
	 * @param String messageClass - name of the class responsible for handling this
	 *				message type
	 * @exception IPCException
	 **/
	public void registerOutputMessage(short messageID, String outputMessageClass) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "registerOutputMessage(" 
				+ messageID + ", "
				+ ((outputMessageClass == null) ? "null" : outputMessageClass) + ")");
		
		// clear last error
		m_lastError = null;

		// Registers with no loader, so the class is later resolved through Class.forName.
		registerOutputMessage(messageID, outputMessageClass, null);
	}

	/**
	 * Register an output message that can be handled by this client connection. 
	 * If the message type is already registered with a class name, the new 
	 * registration request for that message ID will replace the last registered 
	 * message id.  This allows developers to supply their own in-line versions
	 * of a message type should they desire.
	 * 
	 * @param int messageID - message ID of the message
	 * @param String messageClass - name of the class responsible for handling this
	 *				message type
	 * @param Object loader - class loader used to get the class for the supplied message
	 * @exception IPCException
	 **/
	public void registerOutputMessage(short messageID, String outputMessageClass, Object loader) 
		throws IPCException 
	{
		// clear the last error 
		m_lastError = null;

		// check to see if the message is null e.g. do nothing
		if (outputMessageClass != null) {

			// create a message id object and registered message objects
			Short msgVal = new Short(messageID);
			// A null class name is ignored without error and leaves an earlier registration in
			// place. An existing entry for the same id is replaced. The loader must be a
			// ClassLoader when newOutputMessage uses it.
			RegisteredMessage rm = new RegisteredMessage(messageID, outputMessageClass, loader);

			// add message ID/class name string pair to the registered message list
			m_outMessageRegistry.put(msgVal, rm);
		
			// log the message registration
			if (getLoggingLevel() >= 5L) {
				doLogMessage(getName(), 5L, 
					"Registered output message with id: " + messageID);
				doLogMessage(getName(), 5L, 
					"Message class: " + outputMessageClass);
				doLogMessage(getName(), 5L, 
					"Using message loader: " +
					((loader == null) ? "default loader" : loader.toString()));
			}
		}
	}

	/**
	 * Unregister an input message that can no longer be handled by this  
	 * client connection. Indicates the success of the unregistration by
	 * a boolean value. Note the message id does not have to be registered
	 * in order to execute this method.
	 * 
	 * @param int messageID - message ID of the message to remove
	 * @return boolean indicates whether the message was found
	 * @exception IPCException
	 **/
	public boolean unregisterInputMessage(short messageID) 
		throws IPCException
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "unregisterInputMessage(" 
				+ messageID + ")");
		
		// clear last error
		m_lastError = null;

		// set a boolean to indicate if the message is found
		boolean found = false;

		// create an message id object copy and use it to try and remove the
		// message handler from the input message lookup table
		Short msgVal = new Short(messageID);
		// Once an id is removed, newInputMessage falls back to the default input class for it. An
		// id that was never registered only yields false.
		if (m_inMessageRegistry.containsKey(msgVal)) {
			found = true;
			m_inMessageRegistry.remove(msgVal);
			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 5L, 
					"Successfully unregistered input message: " + messageID);
		} else {
			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 5L, 
					"Unable to find input message: " + messageID + " to unregister");
		}

		return found;
	}
	
	/**
	 * Unregister an output message that can no longer be handled by this  
	 * client connection. Indicates the success of the unregistration by
	 * a boolean value. Note the message ID does not have to be registered
	 * in order to execute this method.
	 * 
	 * @param int messageID - message ID of the message to remove
	 * @return boolean indicates whether the message was found
	 * @exception IPCException
	 **/
	public boolean unregisterOutputMessage(short messageID) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "unregisterOutputMessage(" 
				+ messageID + ")");
		
		// clear last error
		m_lastError = null;

		// set a boolean to indicate if the message is found
		boolean found = false;

		// create an message id object copy and use it to try and remove the
		// message handler from the output message lookup table
		Short msgVal = new Short(messageID);
		// Once an id is removed, newOutputMessage falls back to the default output class for it.
		// An id that was never registered only yields false.
		if (m_outMessageRegistry.containsKey(msgVal)) {
			found = true;
			m_outMessageRegistry.remove(msgVal);
			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 5L, 
					"Successfully unregistered output message: " + messageID);
		} else {
			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 5L, 
					"Unable to find output message: " + messageID + " to unregister");
		}

		return found;
	}
	
	/**
	 * Returns the current asynchronous response handler for this client object
	 * @return IIPCAsyncResponseHandler
	 **/
	public IIPCAsyncResponseHandler getAsyncResponseHandler() 
		throws IPCException {
		m_lastError = null;
		return this.m_responseHandler;
	}

	/**
	 * Returns the current asynchronous callback handler for this client object.
	 * @return IIPCCallbackHandler
	 * @exception IPCException
	 **/
	public IIPCCallbackHandler getCallbackHandler() 
		throws IPCException 
	{
		// clear last error
		m_lastError = null;

		return this.m_callbackHandler;
	}

	/**
	 * Returns the current asynchronous message handler for this client object
	 * @return IIPCAsyncMessageHandler
	 * @exception IPCException
	 **/
	public IIPCAsyncMessageHandler getAsyncMessagehandler() 
		throws IPCException 
	{
		m_lastError = null;
		return m_messageHandler;
	}

	/**
	 * Return the thread that is responsible for processing IPC 
	 * message handler events.
	 *
	 * @return IPCHandlerThread 
	 **/
	public IPCHandlerThread getHandlerThread() {
		if (getLoggingLevel() >= 4L) {
			doLogMessage(getName(), 
				4L, "getHandlerThread()");
		}

		this.m_lastError = null;
		return m_handlerThread;
	}

	/**
	 * @see com.galletro.ipccom.IPCComThread#stopThread()
	 * 
	 * Stop the primary thread of the object and the handler thread
	 * associated with this object, and cancel all pending synchronous
	 * requests.  This method is called during a disconnect
	 * 
	 **/
	public void stopThread() {
		// Called by disconnect on the client side. m_handlerThread must be set before this runs,
		// since it is used without a null check. m_isConnected is cleared first, so any later
		// disconnect call fails with the not-connected error.
		if (getLoggingLevel() >= 4L) {
			doLogMessage(getName(), 
				4L, "stopThread()");
		}

		// clear last exception message
		m_lastError = null;

		// ensure the connection state is false
		m_isConnected = false;

		// stop the handler thread so it will be destroyed
		m_handlerThread.stopThread();

		// stop the standard parent thread and clear all sync requests
		super.stopThread();
		// This runs after super.stopThread(). A waiter woken on an empty queue gives up only if
		// m_running is already false, so waking waiters any earlier would send them straight back
		// into wait.
		cancelAllSyncRequests();

		if (getLoggingLevel() >= 3L)
			doLogMessage(getName(), 3L, 
				"Stopping thread, stopping handler thread, and setting connected state to false");
	}

	/**
	 * Return an IPC message that can be used to initiate a callback
	 * response from the callback handler that has to be registered
	 * to the IPC peer for callback requests
	 * 
	 * @param int InMessageID - incoming message id of the original request
	 * @param long InMessageMask - incoming messaeg mask
	 * @param long InMessageData - incoming data value
	 * @exception IPCException
	 * @return IIPCOutputMessage 
	 **/
	public IIPCOutputMessage newCallbackMessage(short appMessageID, long appMessageMask, long appMessageData) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "newCallbackMessage(" 
				+ appMessageID + ","
				+ appMessageMask + ","
				+ appMessageData + ")");
		
		// clear the last exception message
		m_lastError = null;
	    // The callback, response and send factories all build through newOutputMessage. Data for
	    // callbacks and sends, and status for responses, go into the same third argument.
	    return newOutputMessage(appMessageID, appMessageMask, appMessageData);
	}
	
	/**
	 * Return an IPC message that can be used to send a response
	 * 
	 * @param int InMessageID - incoming message id of the original request
	 * @param long InMessageMask - incoming messaeg mask
	 * @param long InMessageStatus - incoming status value
	 * @exception IPCException
	 * @return IIPCOutputMessage 
	 **/
	public IIPCOutputMessage newResponseMessage(short appMessageID, long appMessageMask, long appMessageStatus) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "newResponseMessage(" 
				+ appMessageID + ","
				+ appMessageMask + ","
				+ appMessageStatus + ")");
		
		// clear the last exception message
		m_lastError = null;	    return newOutputMessage(appMessageID, appMessageMask, appMessageStatus);
	}
	
	/**
	 * Return an IPC message that can be used to initiate a send
	 * based message targetted at the local or remote application
	 *
	 * @param int sendMessageID - message id of the send message request
	 * @param long sendMessageMask - message mask of the send message request
	 * @param long sendMessageData - message data value of the send message request
	 * @exception IPCException
	 * @return IIPCOutputMessage 
	 **/
	public IIPCOutputMessage newSendMessage(short appMessageID, long appMessageMask, long appMessageData) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "newSendMessage(" 
				+ appMessageID + ","
				+ appMessageMask + ","
				+ appMessageData + ")");
		
		// clear the last exception message
		m_lastError = null;
	    return newOutputMessage(appMessageID, appMessageMask, appMessageData);
	}

	/**
	*	Dispose of a callback message used to process a single
	*	callback to the IPC handler and does not have to be
	*	reused for multiple callbacks
	*	
	* @param IIPCOutputMessage callbackMessage - callback message to delete
	* @exception IPCException
	**/
	public void disposeCallbackMessage(IIPCOutputMessage callbackMessage) 
		throws IPCException
	{
		// The message is removed from m_outputMessageList by equals. A message that is not in the
		// list leaves it unchanged.
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "disposeCallbackMessage(" 
				+ ((callbackMessage == null) ? "null" : callbackMessage.toString()) + ")");
		
		// reset the last error to null
		m_lastError = null;

		// reset the last error to null 
		m_lastError = null;

		// remove the message from the output message list
		m_outputMessageList.remove(callbackMessage);
	}

	/**
	*	Dispose of a send message used to process a single
	*	send request and that cannot be re-used in any way
	*
	* @param IIPCOutputMessage sendMessage - send message to delete
	* @exception IPCException
	**/
	public void disposeSendMessage(IIPCOutputMessage sendMessage) 
		throws IPCException 
	{
		// This only logs and clears the last error. It does not touch m_outputMessageList.
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "disposeSendMessage(" 
				+ ((sendMessage == null) ? "null" : sendMessage.toString()) + ")");
		
		// reset the last error to null
		m_lastError = null;
	}

	/**
	*	Dispose of a response message used to process a single
	*	send request and that cannot be re-used in any way
	*
	* @param IIPCOutputMessage responseMessage - response message to delete
	* @exception IPCException
	**/
	public void disposeResponseMessage(IIPCOutputMessage responseMessage) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "disposeResponseMessage(" 
				+ ((responseMessage == null) ? "null" : responseMessage.toString()) + ")");
		
		// reset the last error to null
		m_lastError = null;

		// process the remove for the event queue if this is a response message
		m_outputMessageList.remove(responseMessage);
	}

	/**
	*	Dispose of a response message used to process a single
	*	send or callback message request
	*
	* @param IIPCInputMessage responseMessage - response message to delete
	* @exception IPCException
	**/
	public void disposeResponseMessage(IIPCInputMessage responseMessage) 
		throws IPCException 
	{
		// Clears m_inputMessage whatever message is passed, even one that is not the active input
		// message.
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "disposeResponseMessage(" 
				+ ((responseMessage == null) ? "null" : responseMessage.toString()) + ")");
		
		// reset the last error to null
		m_lastError = null;

		// clear the currently active input message
		m_inputMessage = null;
	}

	/**
	 * Return the last error to occur during processing of a 
	 * method invocation.   The error associated with the object 
	 * is not considered reliable if used not in the context of the
	 * exception path.
	 * 
	 * @return IPCException 
	 **/
	public IPCException lastError(){
		// Nearly every method of this peer resets m_lastError on entry. The value only describes a
		// failure when read right after the call that threw, before any other call on this peer
		// from any thread.
		return m_lastError;
	}

	/**
	* Handle a callback that has been received from the IPC framework
	*
	* @param targetClient target client object that initiated the callback
	* @param callbackMsgp callback message received from the [client], with context
	*
	* @return IIPCOutputMessage - null to indicate no response
	**/
	public IIPCOutputMessage handleCallback(IIPCClient targetClient, IIPCInputMessage callbackMsgp) 
		throws IPCException
	{
		// Default callback handling only logs and returns null, meaning no response is produced.
		// It applies while this peer is still its own callback handler.
		if (getLoggingLevel() >= 4L)			doLogMessage(getName(), 4L, "handleCallback(" 				+ ((targetClient == null) ? "null" : targetClient.toString()) + ", " 				+ ((callbackMsgp == null) ? "null" : callbackMsgp.toString()) + ")");
		return null;
	}
	
	/**
	 * Handles a message received by the server asynchronously.  This method can
	 * be overridden in an extended version of the client if a derivation of the
	 * <code>IIPCAsynchMessageHandler</code> object is not supplied.
	 *
	 * <P><B>NOTE</B> 
	 * Because this method is called from an asynchronous thread object, developers
	 * should take care to synchronize between all threads for methods and object
	 * members that can potentially be modified by more than one thread.
	 * 
	 * <P><B>NOTE</B> 
	 * Overriding this class is suggested for those who  need to process a single 
	 * type of inbound message (such as a proxy object) but not recommended as a
	 * generic way to process multiple message types.  Use {@link IIPCAsyncMessageHandler}
	 * to delegate asynchronous handling similar to AWT or SWING.
	 *
	 * @param parentServer server object this message was received on
	 * @param inputMessage message received from the server object (of type matching an
	 *							inner serverMessages object)
	 * @exception IPCException 
	 * @return IIPCOutputMessage if not null indicates a response message that 
	 * must be handled
	 **/
	public IIPCOutputMessage handleMessage(IIPCServer parentServer, IIPCInputMessage inputMessage) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "handleMessage(" 
				+ ((parentServer == null) ? "null" : parentServer.toString()) + ", " 
				+ ((inputMessage == null) ? "null" : inputMessage.toString()) + ")");
			
		// Default message handling only logs and returns null, meaning no response message is
		// produced.
		return null;
	}

	/**
	 * Handles an asynchronously received response from the server.  These messages will
	 * always be non-synchronous messages.  Synchronous methods that
	 * send a message requiring a response will wait until a response is received by the
	 * server or an error occurs.   
	 * 
	 * @param clientObject client that sent the message to the server
	 * @param IIPCInputMessage message received from the server
	 * @exception IPCException
	 **/
	public void handleResponse(IIPCClient clientObject, IIPCInputMessage responseMessage) 
		throws IPCException
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "handleResponse(" 
				+ ((clientObject == null) ? "null" : clientObject.toString()) + ", " 
				+ ((responseMessage == null) ? "null" : responseMessage.toString()) + ")");
	}

	/**
	 * Handles an asynchronously received response.  These messages will
	 * always be non-synchronous messages.  Synchronous methods that
	 * send a message requiring a response will wait until a response is received
	 * or an error occurs.   
	 * 
	 * @param serverObject server that received the response
	 * @param IIPCInputMessage message received
	 * @exception IPCException
	 **/
	public void handleResponse(IIPCServer serverObject, IIPCInputMessage responseMessage) 
		throws IPCException
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "handleResponse(" 
				+ ((serverObject == null) ? "null" : serverObject.toString()) + ", " 
				+ ((responseMessage == null) ? "null" : responseMessage.toString()) + ")");
	}

	/**
	 * Handle a client disconnect from an established connection.
	 *
	 * @see handleClientAbort()
	 * @see handleClientConnect()
	 * 
	 * @param serverObject server the client is disconnected from
	 * @param disconnectDetail detail of the disconnect
	 * @exception IPCException
	 **/
	public void handleClientDisconnect(IIPCServer serverObject, String disconnectDetail) 
		throws IPCException
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "handleClientDisconnect(" 
				+ ((serverObject == null) ? "null" : serverObject.toString()) + ", " 
				+ ((disconnectDetail == null) ? "null" : disconnectDetail) + ")");
	}

	/**
	 * Handle a client aborting an established connection.
	 *
	 * @see handleClientDisconnect()
	 *
	 * @param serverObject server the client was connected to
	 * @param abortDetail detail of the abort
	 * @exception IPCException
	 **/
	public void handleClientAbort(IIPCServer serverObject, String abortDetail) 
		throws IPCException
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "handleClientAbort(" 
				+ ((serverObject == null) ? "null" : serverObject.toString()) + ", " 
				+ ((abortDetail == null) ? "null" : abortDetail) + ")");
	}

	/**
	 * Handle a client connect operation to an established server.
	 *
	 * @see handleClientAbort()
	 * @see handleClientDisconnect()
	 *
	 * @param newServerObject server to connect to
	 * @return long indicating the idle timeout for the server to drop the connection
	 * @exception IPCException
	 **/
	public long handleClientConnect(IIPCServer newServerObject) 
		throws IPCException
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "handleClientConnect(" 
				+ ((newServerObject == null) ? "null" : newServerObject.toString()) + ")");

		// By default this returns 0 as the idle timeout.
		return 0;
	}

	/**
	 * Handle a server disconnect from an established connection.
	 *
	 * @see handleServerAbort()
	 * 
	 * @param clientObject client thats connected to the server
	 * @param disconnectDetail detail of the disconnect
	 * @exception IPCException
	 **/
	public void handleServerDisconnect(IIPCClient clientObject, String disconnectDetail) 
		throws IPCException
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "handleServerDisconnect(" 
				+ ((clientObject == null) ? "null" : clientObject.toString()) + ", " 
				+ ((disconnectDetail == null) ? "null" : disconnectDetail) + ")");
	}

	/**
	 * Handle a server aborting a connection.
	 * 
	 * @param clientObject client thats connected to the server
	 * @param abortDetail string indicating reason for connection termination
	 * @exception IPCException
	 **/
	public void handleServerAbort(IIPCClient clientObject, String abortDetail) 
		throws IPCException
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(),
				4L, "handleMessage(" 
				+ ((clientObject == null) ? "null" : clientObject.toString()) + ", " 
				+ ((abortDetail == null) ? "null" : abortDetail) + ")");
	}

	/**
	 * Unregister an asynchronous message handler from this client object.
	 * Indicates the success of the unregistration by a boolean value.  Note 
	 * the message handler does not have to be registered into order to 
	 * execute this method.
	 * 
	 * @param oldHandler handler to remove from the list
	 * @return boolean indicates whether the message handler was found
	 * @exception IPCException
	 **/
	public boolean unregisterAsyncMessageHandler(IIPCAsyncMessageHandler oldHandler) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "unregisterAsyncMessageHandler(" 
				+ ((oldHandler == null) ? "null" : oldHandler.toString()) + ")");

		// clear last exception message
		m_lastError = null;

		// set boolean to indicate if the handler was found
		boolean found = false;

		// remove the handler if it is the registered one
		if ((m_messageHandler != null) && (m_messageHandler.equals(oldHandler))) {
			// After this, m_messageHandler stays null until a non-null handler is registered. Only
			// equals against the current handler is tested, so a null or different oldHandler
			// matches nothing.
			found = true;
			m_messageHandler = null;
			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 5L, 
					"Successfully unregistered message handler: " + ((oldHandler == null) ? "null" : oldHandler.toString()));
		} else {
			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 5L, 
					"Unable to find message handler: " + ((oldHandler == null) ? "null" : oldHandler.toString()) + " to unregister");
		}

		return found;
	}

	/**
	 * Unregister a connection handler from this client for asynchronous
	 * connect / disconnects.  Indicates the success of the unregistration 
	 * by a boolean value.  Note the connection handler does not have to be 
	 * registered into order to  execute this method.
	 * 
	 * @param oldHandler handler to remove
	 * @return boolean indicates whether the asynch connection handler was found
	 * @exception IPCException
	 **/
	public boolean unregisterConnectionHandler(IIPCConnectionHandler oldHandler) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "unregisterConnectionHandler(" 
				+ ((oldHandler == null) ? "null" : oldHandler.toString()) + ")");
		
		// clear last exception message
		m_lastError = null;

		// Uses the same role-based cast as registerConnectionHandler: the peer must implement
		// IIPCServer when m_isServer is true and IIPCClient otherwise.
		if (this.m_isServer)
			return  this.unregisterConnectionHandler((IIPCServer)this, oldHandler);
		else
			return  this.unregisterConnectionHandler((IIPCClient)this, oldHandler);
	}

	/**
	 * Unregister an asynchronous response handler from this client object.
	 * Indicates the success of the unregistration by a boolean value.  Note 
	 * the response handler does not have to be registered into order to 
	 * execute this method.
	 * 
	 * @param oldHandler handler to remove from the list
	 * @return boolean indicates whether the response handler was found
	 * @exception IPCException
	 **/
	public boolean unregisterAsyncResponseHandler(IIPCAsyncResponseHandler oldHandler) 
		throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "unregisterAsyncResponseHandler(" 
				+ ((oldHandler == null) ? "null" : oldHandler.toString()) + ")");
		
		// clear last exception message
		m_lastError = null;

		// set boolean to indicate if handler was found
		boolean found = false;

		if ((m_responseHandler != null) && (m_responseHandler.equals(oldHandler))) {
			found = true;
			// After this, m_responseHandler stays null until a non-null handler is registered. A
			// null or different oldHandler matches nothing.
			m_responseHandler = null;
			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 5L, 
					"Successfully unregistered response handler: " + ((oldHandler == null) ? "null" : oldHandler.toString()));
		} else {
			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 5L, 
					"Unable to find response handler: " + ((oldHandler == null) ? "null" : oldHandler.toString()) + " to unregister");
		}

		// if handler was not found, dont set anything
		return found;
	}
	/**
	* Create an IPC output message object using the class registered
	* for the message id, or the default output message class
	*
	* @param appMessageID application level message id of the message
	* @param appMessageMask application level message mask of the message associated with the output message obejct
	* @param appMessageStatus application level message status of the message associated with the output message bojcet
	*
	* @return IIPCOutputMessage
	* @exception IPCException
	**/
	public IIPCOutputMessage newOutputMessage(short appMessageID, long appMessageMask, long appMessageStatus) 
			throws IPCException  
		{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "newOutputMessage(" 
				+ appMessageID + ","
				+ appMessageMask + ","
				+ appMessageStatus + ")");
		
		// clear the last exception message
		m_lastError = null;
	
		// intialize the return value to null
		IPCOutputMessage retValue = null;

		// initialize
		Short msgID = new Short(appMessageID);
		String outMsgClass = DEFAULT_OUTPUT_CLASS;
		RegisteredMessage rm = null;

		// reset last error and create the new message type from the registered
		// message class that as applied to the lookup of the outgoing message type
		m_lastError = null;
		// The registry is keyed by a boxed Short. Hashtable matches keys by equals, so a new Short
		// with the same value finds the entry stored at registration. With no entry, the default
		// output class is used.
		rm = (RegisteredMessage)m_outMessageRegistry.get(msgID);
		if (rm != null)
			outMsgClass = rm.m_msgClass;

		try {
			// A registered loader is cast to ClassLoader, and any other type raises
			// ClassCastException, which the catch below turns into the -109 error. Without a
			// loader, Class.forName resolves the name through the loader of this class.
			if ((rm != null) && (rm.m_loader != null)) {
				ClassLoader cl = (ClassLoader)rm.m_loader;
				// The class needs an accessible no-argument constructor and must extend
				// IPCOutputMessage. Failing either also ends in the -109 error.
				retValue = (IPCOutputMessage)cl.loadClass(outMsgClass).newInstance();
			} else {
				retValue = (IPCOutputMessage)Class.forName(outMsgClass).newInstance();
			}

			// Every new output message takes the peer's current m_srcURL and m_destURL, so these
			// must be set before messages are built.
			retValue.initOutputMessage(appMessageID, appMessageMask, appMessageStatus, m_srcURL, m_destURL, (byte)-1, null);
			if (getLoggingLevel() >= 5L) {
				doLogMessage(getName(), 5L, 
					"Created output message of type: " + outMsgClass);

				doLogMessage(getName(), 5L, 
					"Destination URL: " + ((m_destURL == null) ? "null" : m_destURL));

				doLogMessage(getName(), 5L, 
					"Source URL: " + ((m_srcURL == null) ? "null" : m_srcURL));
			}
			
			return retValue;

		} catch (Exception e) {
			if (2L >= getLoggingLevel())
				doLogException(getName(), -1, 2L, e);
		
			// Every creation failure, whatever its cause, is reported with code -109, with the
			// original exception kept as the cause.
			m_lastError = new IPCException(			
				-109L,
				m_logFacility,
				"Cannot create output message class" +
				" for message id " + appMessageID, e);	    
	
			throw m_lastError;
		}	
	}

	/**
	* Create an IPC input message object using the class registered
	* for the message id, or the default input message class.
	*
	* @param appMessageID application level message id of the message
	* @param appMessageMask application level message mask of the message associated with the input message obejct
	* @param appMessageStatus application level message status of the message associated with the input message object
	*
	* @return IIPCInputMessage
	* @exception IPCException
	**/
	public IIPCInputMessage newInputMessage(short appMessageID, long appMessageMask, long appMessageStatus) 
			throws IPCException
	{		
		// Only the id is used, to pick the class. The mask and status are just logged, and the
		// created message gets no id, mask or status here.
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "newInputMessage(" 
				+ appMessageID + ","
				+ appMessageMask + ","
				+ appMessageStatus + ")");
		
		// clear the last exception message
		m_lastError = null;
	
		// intialize the return value to null
		IPCInputMessage retValue = null;

		// initialize
		Short msgID = new Short(appMessageID);
		String inMsgClass = DEFAULT_INPUT_CLASS;
		RegisteredMessage rm = null;

		// reset last error and create the new message type from the registered
		// message class that as applied to the lookup of the incoming message type
		m_lastError = null;
		rm = (RegisteredMessage)m_inMessageRegistry.get(msgID);
		if (rm != null)
			inMsgClass = rm.m_msgClass;

		try {
			// The class is resolved by the same rules as in newOutputMessage: a registered loader
			// is cast to ClassLoader, otherwise Class.forName is used. The class must extend
			// IPCInputMessage and have an accessible no-argument constructor. The new message is
			// bound to this peer through setParentPeerObject before it is returned.
			if ((rm != null) && (rm.m_loader != null)) {
				ClassLoader cl = (ClassLoader)rm.m_loader;
				retValue = (IPCInputMessage)cl.loadClass(inMsgClass).newInstance();
			} else {
				retValue = (IPCInputMessage)Class.forName(inMsgClass).newInstance();
			}

			// set the parent IPC object for this message
			retValue.setParentPeerObject(this);
			if (getLoggingLevel() >= 5L) 
				doLogMessage(getName(), 5L, 
					"Created input message of type: " +
					inMsgClass);

			return retValue;

		} catch (Exception e) {
			if (2L >= getLoggingLevel())
				doLogException(getName(), -1, 2L, e);
		
			m_lastError = new IPCException(			
				-109L,
				m_logFacility,
				"Cannot create output message class" +
				" for message id " + appMessageID, e);	    

			throw m_lastError;
		}
	}

	/**
	 * Disconnects from the endpoint this object is currently connected to.  If
	 * it is not connected, an exception is thrown.
	 * 
	 * @param waitForResponse indicates if this disconnect will wait (blocking)
	 *								for a response from the disconnect method
	 * @param disconnectReason reason for the disconnect being initiated
	 * @exception IPCException
	 **/
	public void disconnect(boolean waitForResponse, String disconnectReason) 
		throws IPCException {

		// handle logging for the disconnect method if required
		if (getLoggingLevel() >= 4L)         
			doLogMessage(getName(), 4L, "disconnect(" 
				+ waitForResponse + ", " 
				+ ((disconnectReason == null) ? "null" : disconnectReason) + ")");            

		// clear last exception message
		m_lastError = null;

		// locally declared variables 
        
		IPCInputMessage rspMsg = null;
		String rqstUUID = null;
		LinkedList respQ = null;

		// If the client is not connected, calling this operation is an error
		// return to caller and log to the logging channel if required
		if (m_isConnected == false) {

			// disconnect is refused unless m_isConnected is true. stopThread sets it false, so a
			// second disconnect on a client fails here with code -3.
			m_lastError = new IPCException(
				-3L,
				this.getName(),
				"Attempting to call disconnect on a client that is not connected");

			if (2L >= getLoggingLevel())
				doLogException(getName(), -1, 2L, m_lastError);

			throw m_lastError;
		}

		// create the request UUID and a wait queue for any response we need to handle
		// and register this wait queue for processing
        rqstUUID = new UID().toString();
		// A fresh list per call acts as the monitor and mailbox for this request alone. It is
		// stored under the request id before the event is posted, so a response that comes back at
		// once still finds its queue. It is stored only when the caller will wait for it.
		respQ    = new LinkedList();
		if (waitForResponse)
        	storeSyncRequest(rqstUUID, respQ);

		// create the connection diconnect message, pass this to the connection
		// to transmit to the server or client this object is connected to   
		IPCComOutputMessage msg = createDisconnectMessage(rqstUUID, disconnectReason, waitForResponse);
		// The event id follows the role of this peer and must match the code
		// createDisconnectMessage puts in the message, which makes the same 29-or-3 choice.
		int eventID = (m_isServer) ? 29 : 3;

		// m_transport must be set before disconnect is called, since both the thread UUID and
		// postEvent come from it. The request id is used both as the event's id and inside the
		// message.
		IPCComEvent disconnectEvent = new IPCComEvent(eventID, rqstUUID, m_transport.threadUUID(), this, msg);

		if (getLoggingLevel() >= 3L)
			doLogMessage(getName(), 
				3L, "Sending disconnect message to endpoint: " + destinationID());

		// Post the event to the peer layer
        m_transport.postEvent(disconnectEvent);

		if (getLoggingLevel() >= 5L) {
			doLogMessage(getName(), 
				3L, "Posted message to endpoint: " + m_transport.toString());
			doLogMessage(getName(), 
				5L, "Disconnect request id: " + rqstUUID);

			if (waitForResponse)
				doLogMessage(getName(), 
					5L, "Waiting for request on queue: " + respQ.toString());	
			else
				doLogMessage(getName(), 
					5L, "The disconnect message was sent without waiting for the response");	
		}
		
		// wait for the response if required
		if (waitForResponse) {
			// This waits with no time limit. It returns only with a response, and throws if
			// m_running is cleared first, on interrupt, or on an exception or abort message.
			// removeSyncRequest then drops the registration made above.
			rspMsg = waitForSyncResponse(respQ);
			removeSyncRequest(rqstUUID, respQ);
		}

		// When waitForResponse is false, rspMsg is still null at this point.
		// evaluateDisconnectResponse implementations must therefore accept null.
		if (getLoggingLevel() >= 3L)
			doLogMessage(getName(), 
				3L, "Disconnect response was received and now will be evaluated"); 
	
		// evaluate the disconnect response from the server 
		evaluateDisconnectResponse(rspMsg);

		// a client that calls disconnect needs to stop its own thread
		if (!m_isServer) {
			// Only a client stops its own threads after disconnecting; a server peer keeps
			// running. If evaluateDisconnectResponse throws, this step is not reached.
			if (getLoggingLevel() >= 5L)
				doLogMessage(getName(), 
					5L, "Client instance will now stop its thread because it has been disconnected");

			this.stopThread();
		}
	}

	/**
	 * Helper method to abort this connection
	 *
	 * @param abort flag to indicate connection is aborted
	 **/
	public void abortConnection(boolean abort) {

		// handle logging if required
		if (getLoggingLevel() >= 4L)               
			doLogMessage(getName(), 
				4L, "abortFatal(" + abort + ")");

		// clear the last error
		m_lastError = null;

		// handle the abort flag
		m_connectionAborted = abort;

		// This only sets the flag. isConnected and m_isConnected are not affected by it.
		return;
	}

	/**
	 * Helper method to determine if the connection is aborted
	 *
	 * @return boolean indicating the connection is aborted
	 **/
	public boolean isConnectionAborted() {

		// handle logging if required
		if (getLoggingLevel() >= 4L)               
			doLogMessage(getName(), 
				4L, "isAborted()");

		// clear the last error
		m_lastError = null;

		// handle the abort flag
		return m_connectionAborted;

	}
	
	/**
	 * Returns true if this client is connected to a server and false otherwise
	 * 
	 * @return boolean true if the client is connected to a server
	 **/
	public boolean isConnected() {
		m_lastError = null;
		return this.m_isConnected;
	}

	/**
	 * Helper method for marshalling an object using an id map
	 * 
	 * @param outputObject output object to create the definition for
	 * @param idMap id map of the object field members
	 **/
	protected void marshalObjectHelper(java.lang.Object outputObject, String[] idMap) {
		// In this class both marshal helpers only log and clear the last error. Neither reads nor
		// changes the object or the id map.
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 
				4L, "marshalObjectHelper(" 
					+ ((outputObject == null) ? "null" : outputObject.toString()) + ", "
					+ ((idMap == null) ? "null" : idMap.toString()) + ")");

        // clear last exception message
        m_lastError = null;
	}

    /**
	 * Helper method to recreate a defintion object frm an array of strings
	 * 
     * @param outputObject - object to set the fields on
     * @param idMap - id map of the object field members
     */
	protected void unmarshalObjectHelper(Object outputObject, String[] idMap) {
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 
				4L, "unmarshalObjectHelper(" 
					+ ((outputObject == null) ? "null" : outputObject.toString()) + ", "
					+ ((idMap == null) ? "null" : idMap.toString()) + ")");

        // clear last exception message
        m_lastError = null;
    }

	/**
	 * Waits for a synchronous response from the supplied queue.  
	 * 
	 * @param queue Queue to wait on
	 * @return IPCInputMessage received from the servet
	 * @exception IPCException
	 **/
	protected IPCInputMessage waitForSyncResponse(final LinkedList queue) 
		throws IPCException 
	{
		// write the logging and exception path initial conditions
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(),
				4L, "waitForSyncResponse(" 
					+ ((queue == null) ? "null" : queue.toString()) + ")");

		// A timeout of -1 means waiting with no time limit.
		m_lastError = null;
		return waitForSyncResponse(queue, -1);
	}

	/**
	 * Waits for a synchronous response from the supplied queue.  
	 * 
	 * @param queue Queue to wait on
	 * @param timeOut long value to specify timeout value for operation
	 * @return IPCInputMessage received from the servet
	 * @exception IPCException
	 **/
	protected IPCInputMessage waitForSyncResponse(final LinkedList queue, long timeOut) 
		throws IPCException
	{
		// write debug messages
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(),
				4L, "waitForSyncResponse(" 
					+ ((queue == null) ? "null" : queue.toString()) + ","
					+ timeOut + ")");

		// clear the last exception value, create return message and time values
		m_lastError = null;
	  	IPCInputMessage msg = null;

		// log the waiting for sync request
		if (getLoggingLevel() >= 5L) {
			doLogMessage(getName(), 4L,
				"waiting for sync request on queue " 
					+ ((queue == null) ? "null" : queue.toString())
					+ " for a timeout of length: " + timeOut);
		}
		
		// wait until the queue is non-empty
		synchronized (queue) {
			// The loop re-tests both conditions after every wake-up, so spurious wake-ups and
			// notifications on a still-empty queue go back to waiting. It leaves only when a
			// message has arrived or m_running is false. A notify from cancelAllSyncRequests while
			// m_running is still true therefore just resumes the wait.
			while (queue.isEmpty() && m_running) {
				try {
					// A timeOut of zero or below waits without limit until a message arrives or
					// m_running is cleared. This includes the -1 passed by the single-argument
					// overload and by disconnect.
					if (timeOut > 0) {
						long startTime = System.currentTimeMillis();
						// queue.wait needs the monitor of queue, which the surrounding
						// synchronized block holds. Whoever delivers the response must add it and
						// notify while locking this same list object, or the waiter is never
						// woken.
						queue.wait(timeOut);

						// check to see if we timed out, and if we have not, subtract
						// off the new waiting time and continue waiting
						if (queue.isEmpty()) {
							long currentTime = System.currentTimeMillis();
							// waitedTime counts only this one wait call, and timeOut is reduced by
							// it, so the remaining budget shrinks across wake-ups. For example, a
							// timeOut of 1000 with a wake-up after 400 ms on an empty queue
							// continues with 600. A further wake-up after 600 ms or more with the
							// queue still empty throws the timeout error with code 1.
							long waitedTime = (currentTime - startTime);
							if (waitedTime >= timeOut) {
								m_lastError = new IPCException(
									1L,
									m_logFacility,
									"Timed out waiting for synchronous request");

								// log the error exception and throw it
								if (2L >= getLoggingLevel())
									doLogException(getName(), -1, 2L, m_lastError);

								throw m_lastError;
							} else {
								// get the remaining time and continue
								timeOut -= waitedTime;
							}
						}
					} else {
						queue.wait();
					}
				} catch (InterruptedException e) {
					m_lastError = new IPCException(
						1L,
						m_logFacility,
						"ThreadInterruptedException: " + e.getMessage());
                	
					// log the error exception and throw it
					if (2L >= getLoggingLevel())
						doLogException(getName(), -1, 2L, m_lastError);
                	
					throw m_lastError;
				}
			}

			// remove the queue from the pending list
			m_syncWaitList.remove(queue);

			// check to see if there is a value we are interested in
			if (queue.isEmpty() && !m_running) {
				// An empty queue here means the peer stopped running before any response arrived,
				// including when cancelAllSyncRequests woke the waiter. By this point the queue
				// has already been taken out of m_syncWaitList.
				m_lastError = new IPCException(
					1L,
					m_logFacility,
					"Exception occured while waiting for a synchronous request");

				// log the error exception and throw it
				if (2L >= getLoggingLevel())
					doLogException(getName(), -1, 2L, m_lastError);
				
				throw m_lastError;
			} else {
				// Only the first entry is taken, one response per request queue. An
				// IPCExceptionInputMessage carries an exception meant for this request, and it is
				// rethrown as the caller's error instead of being returned.
				msg = (IPCInputMessage)queue.remove(0);

				// test for an exception message and throw it if its received
				if (msg instanceof IPCExceptionInputMessage) {
					IPCExceptionInputMessage ipce = (IPCExceptionInputMessage)msg;
					m_lastError = ipce.m_exception;

					if (getLoggingLevel() >= 2L)
						doLogException(getName(), -1, 2L, m_lastError);
				
					throw m_lastError;
				}
				
				// log the receipt of the message
				if (getLoggingLevel() >= 5L)
					doLogMessage(getName(), 4L,
						"Received sync request on queue " 
							+ ((queue == null) ? "null" : queue.toString())
							+ " of message: " + ((msg == null) ? "null" : msg.toString()));


			}
		}

		// handle special cases for synchronous messagess that indicate there was a problem
		// on the other side and we should abort immediately
		if ((msg.messageID() == 37) ||
			(msg.messageID() == 36)) {

			// read the incoming abort message to get its details
			IPCAbortInputMessage abortMsg = new IPCAbortInputMessage();
			// Messages with id 37 or 36 are not returned to the caller. Their abort details are
			// read from the message buffer and thrown as an IPCException with code -3. When the
			// details are null a generic text is used instead. This check runs after the queue
			// monitor is released.
			abortMsg.readFrom((IPCBufferInputStream)msg.getBufferInputStream());

			String exceptionStr = "Unknown error occured while waiting for synchronous request";
			if (abortMsg.m_abortDetails != null) {
				exceptionStr = abortMsg.m_abortDetails;
			}
			
			m_lastError = new IPCException(
				-3L,
				this.getName(),
				exceptionStr);

			// log the error exception and throw it
			if (getLoggingLevel() >= 2L)
				doLogException(getName(), -1, 2L, m_lastError);
				
			throw m_lastError;
		}

		return msg;
	}

	/**
	 * A helper method that will create a disconnect output message object
	 * that can be marshalled to the underlying connection.  The object is in the
	 * correct format to be handled by both the server and the client objects
	 * to which it connects.  
	 *
	 * @param requestUUID - uuid to use for the disconnect message
	 * @return IPCComOutputMessage - disconnect message object
	 **/
	protected IPCComOutputMessage createDisconnectMessage(String requestUUID, String disconnectReason, boolean waitForResponse) {
		// log the method call
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(),
				4L,
				"createDisconnectMessage(" 
					+ ((requestUUID == null) ? "null" : requestUUID) + ")");

		// create the disconnect message object
		m_lastError = null;
		// The request id goes into the payload so the response can be matched to the queue stored
		// under that id in disconnect. m_sendResponse mirrors whether disconnect registered a wait
		// queue.
		IPCDisconnectOutputMessage msg = new IPCDisconnectOutputMessage(m_srcURL, m_destURL, 
			(byte)0, false, requestUUID);

		// set message parameters here
		msg.m_disconnectReason = disconnectReason;
		msg.m_sendResponse = waitForResponse;

		// create the com output message object
		IPCComOutputMessage oObj = new IPCComOutputMessage();
		// The com message code follows the role of this peer, the same choice disconnect makes for
		// its event id.
		oObj.initComOutputMessage(m_isServer ? 29 : 3, 0, 0, msg);

		// deubgging and return value
		if (getLoggingLevel() >= 5L) {
			doLogMessage(getName(), 5L, 
				"Created disconnect message with request id: " + ((requestUUID == null)? "null" : requestUUID));

			doLogMessage(getName(), 5L, 
				"Destination URL: " + ((m_destURL == null) ? "null" : m_destURL));

			doLogMessage(getName(), 5L, 
				"Source URL: " + ((m_srcURL == null) ? "null" : m_srcURL));
		}

		return oObj;
	}

	/*
	 * A helper method that will create a disconnect output message.  The object is in the
	 * correct format to be handled by both the server and the client objects
	 * to which it connects and contains the correct information to allow
	 * the receiver to determine that a disconnect request was received
	 *
	 * @see com.galletro.ipccom.IPCOutputMessage
	 */
	protected IPCBufferOutputStream createDisconnectMessageOLD(String requestUUID) 
		throws IPCException
	{
		// create output buffers to marshal to the message buffer for this message
		IPCBufferOutputStream oStream = new IPCBufferOutputStream();
		// Items are written with tags 1, 2, 3, 4 and 7 in that order. The first item is the same
		// role-based code that createDisconnectMessage uses.
		oStream.writeInt32Item(1,
			(byte)0, 
			(m_isServer ? 29 : 3));

		oStream.writeStringItem(2,
			(byte)0, 
			requestUUID, 268435456);
		
		oStream.writeStringItem(3,
			(byte)0,
			m_srcURL, 268435456);

		oStream.writeStringItem(4,
			(byte)0, 
			m_destURL, 268435456);

		oStream.writeInt64Item(7,
			(byte)0, 0);

		return oStream;
	}

	/**
	 * Register the connection handler for a client object to handle asynchronous
	 * connects while the connection is subscribed to the peer for asysnch messages.
	 * 
	 * @param client IIPCClient the connection handler is being applied to
	 * @param newHandler IIPCConnectionHandler to register with the client
	 *
	 * @return IIPCConnectionHandler 
	 **/
	protected IIPCConnectionHandler registerConnectionHandler(IIPCClient client, IIPCConnectionHandler newHandler) throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "registerConnectionHandler(" 
				+ ((client == null) ? "null" : client.toString()) + ","
				+ ((newHandler == null) ? "null" : newHandler.toString()) + ")");

		// clear last exception message
		m_lastError = null;
		// client.parentManager() must return a manager. The registration and the value returned
		// both come from that manager.
		return client.parentManager().registerServiceConnectionHandler(client, newHandler);
	}

	/**
	 * Register the connection handler for a server object to handle asynchronous
	 * connects while the connection is subscribed to the peer for asysnch messages.
	 * 
	 * @param server IIPCServer the connection handler is being applied to
	 * @param newHandler IIPCConnectionHandler to register with the server
	 *
	 * @return IIPCConnectionHandler 
	 **/
	protected IIPCConnectionHandler registerConnectionHandler(IIPCServer server, IIPCConnectionHandler newHandler) throws IPCException 
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "registerConnectionHandler(" 
				+ ((server == null) ? "null" : server.toString()) + ","
				+ ((newHandler == null) ? "null" : newHandler.toString()) + ")");

		// clear last exception message
		m_lastError = null;
		// server.parentServer() must return a server. The registration and the value returned both
		// come from that parent.
		return server.parentServer().registerServiceConnectionHandler(server, newHandler);
	}

	/**
	 * Unregister an asynchronous connection handler from this client object.
	 * Indicates the success of the unregistration by a boolean value.  Note 
	 * the connection handler does not have to be registered into order to 
	 * execute this method.
	 * 
	 * @param client IIPCClient the connection handler is being applied to
	 * @param oldHandler IIPCConnectionHandler to unregister from the client
	 *
	 * @return boolean indicates whether the connection handler was found
	 **/
	protected boolean unregisterConnectionHandler(IIPCClient client, IIPCConnectionHandler oldHandler) 
		throws IPCException
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "registerConnectionHandler(" 
			+ ((client == null) ? "null" : client.toString()) + ","
			+ ((oldHandler == null) ? "null" : oldHandler.toString()) + ")");		
		
		// clear last error
		m_lastError = null;

		// get the parent manager and remove its handler
		return client.parentManager().unregisterServiceConnectionHandler(client, oldHandler);
	}

	/**
	 * Unregister an asynchronous connection handler from this server object.
	 * Indicates the success of the unregistration by a boolean value.  Note 
	 * the connection handler does not have to be registered into order to 
	 * execute this method.
	 * 
	 * @param server IIPCServer the connection handler is being applied to
	 * @param oldHandler IIPCConnectionHandler to unregister from the server
	 *
	 * @return boolean indicates whether the connection handler was found
	 **/
	protected boolean unregisterConnectionHandler(IIPCServer server, IIPCConnectionHandler oldHandler) 
		throws IPCException
	{
		if (getLoggingLevel() >= 4L)
			doLogMessage(getName(), 4L, "unregisterConnectionHandler(" 
			+ ((server == null) ? "null" : server.toString()) + ","
			+ ((oldHandler == null) ? "null" : oldHandler.toString()) + ")");		
		
		// clear last error
		m_lastError = null;

		// get the parent server and remove its handler
		return server.parentServer().unregisterServiceConnectionHandler(server, oldHandler);
	}

	/**
	 * Cancel all synchronous requests that are waiting on the
	 * monitor queue 
	 **/
	protected void cancelAllSyncRequests() 
	{
		if (getLoggingLevel() >= 4L) {
			doLogMessage(getName(), 
				4L, "cancelAllSyncRequests()");
		}

		// clear the last error
		m_lastError = null;
		
		// synchronize on the waiting queue list and notify each waiting queue
		synchronized (m_syncWaitList) {
			// Each queue is removed from the list before it is notified, so one call wakes each
			// queue at most once. notify wakes a single thread per queue, which fits the one queue
			// and one waiter that disconnect creates per request.
			while (!m_syncWaitList.isEmpty()) {
				LinkedList tmpQ = (LinkedList)m_syncWaitList.remove(0);
				synchronized (tmpQ) {
					tmpQ.notify();
				}
			}
		}
	}

	/**
	 * Handle the synchronization for a disconnect operation
	 *
	 * @param response server disconnect response to evaluate
	 * @exception IPCException
	 **/
	protected abstract void evaluateDisconnectResponse(IPCInputMessage response) 
		throws IPCException;

	/**
	 * Register a synchronous request/response and its correspondng
	 * list that is used to wait on the request processing
	 * completion for the communication level
	 *
	 * @param requestID id of the request
	 * @param queue monitor object used to wait on the response
	 * @exception IPCException
	 **/
	protected abstract void storeSyncRequest(String requestID, LinkedList queue)
		 throws IPCException;

	/**
	 * Remove a synchronous request/response and its correspondng
	 * list that is used to wait on the request processing
	 * completion for the communication level
	 *
	 * @param requestID id of the request
	 * @param queue monitor object used to wait on the response
	 * @exception IPCException
	 **/
	protected abstract void removeSyncRequest(String requestID, LinkedList queue)
		throws IPCException;

	/**
	 * Return the destination ID for logging purposes
	 * 
	 * @return String representing the destination URL for debugging
	 **/
	protected abstract String destinationID();

	/**
	 * Implementation of the doLogMessage(String, long, String), 
	 * method depends on local member variables that depend on the implementation
	 * of the com layer to write in the correct logging facility
	 * 
	 * @param func function to log message
	 * @param logLevel level in the logging system to log the message
	 * @param message message to log to the specified logging level
	 */
	protected abstract void doLogMessage(String func, long logLevel, 
		String message);
	
	/**
	 * Implementation of the doLogError(String, long, long, String) method, 
	 * depends on local member variables that depend on the implementation
	 * of the com layer to write in the correct logging facility
	 * 
	 * @param func String function that is being logged
	 * @param errorCode error code of the object message
	 * @param error long logging level to log the message to
	 * @param message error message to report the logging facility
	 */
	protected abstract void doLogError(String func, long errorCode, 
		long error, String message);

	/**
	 * Implementation of the doLogException(String, long, long, Exception), 
	 * method depends on local member variables that depend on the  
	 * implementation of the com layer to write in the correct logging facility
	 * 
	 * @param func String name of the function
	 * @param errorCode error code for the message to attach to an exeption
	 * @param error long logging leve for the message
	 * @param exception the exception object to record in the logging facility
	 */
	protected abstract void doLogException(String func, long errorCode, 
		long error, Exception exception);	

	/**
	 * Return the logging level
	 *
	 * @return long logging level of the implemented object
	 */
	protected abstract long getLoggingLevel();
}
