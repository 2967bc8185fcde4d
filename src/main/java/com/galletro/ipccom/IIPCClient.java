package com.galletro.ipccom;

/**
 * This is the basic client object, which when extended by a user class, enables
 * binding of the controlling functionality for the client, together with an
 * numbers of handlers for the client. All client functionality is self
 * contained- the client can be disconnected and reconnected as many times as is
 * required within the lifetime of a process or applicaton.
 * 
 */
public interface IIPCClient extends IIPCComThread {

	/**
		 * Returns the client ID
	 *
	 */
	public String clientID();
	
	/**
	 * Returns the server ID that the client connects to.
	 *
	 */
	public String serverID();


	/**
	 * Sets the connection ID, for whne the client is not connected, or for  a different server ID
	 *
	 */
	public void setServerID(String id);	
	
	/**
		 * Return the IIPCClientManager that managed this client.
	 *
	 */
	public IIPCClientManager parentManager();

	/**
		 * Initializes an IIPCClient object before connection.
	 *
	 */
	
	public void initializeClient() throws IPCException;

	/**
		 * Reset the client. This does a reset on the client's properties and clears
		 * all error conditions.
	 *
	 */
	public void cleanupClient();


	/**
		 * Get the properties that are used to configure the client.
	 *
	 */
	public IIPCProperties clientProperties();
	

	/**
		 * Get the properties that model the server.
	 *
	 */
	public IIPCProperties serverProperties();


	/**
		 * Method to register an asynchronous response handler.
	 *
	 */
	public IIPCAsyncResponseHandler registerAsyncResponseHandler(IIPCAsyncResponseHandler handler) throws IPCException;


	/**
		 * Defines a callback handler for this client.
	 *
	 */
	public IIPCCallbackHandler registerCallbackHandler(IIPCCallbackHandler handler) throws IPCException;

	/**
		 * Defines a connection handler for this client.
	 *
	 */
	public IIPCConnectionHandler registerConnectionHandler(IIPCConnectionHandler handler) throws IPCException;

	
	/**
		 * Registers an input message for this service.
	 *
	 */
	public void registerInputMessage(short msgType, String className) throws IPCException;

	/**
		 * Registers an input message for this service.
	 *
	 */
	public void registerInputMessage(short msgType, String className, Object endpoint) throws IPCException;

	
	/**
		 * Registers an output message for this service.
	 *
	 */
	public void registerOutputMessage(short msgType, String className) throws IPCException;

	/**
		 * Registers an output message for this service.
	 *
	 */
	public void registerOutputMessage(short msgType, String className, Object endpoint) throws IPCException;

	
	/**
		 * Unregisters an input message for this service.
	 *
	 */
	public boolean unregisterInputMessage(short msgType) throws IPCException;

	/**
		 * Unregisters an output message for this service.
	 *
	 */
	public boolean unregisterOutputMessage(short msgType) throws IPCException;

	
	/**
		 * Gets the async response handler for this client.
	 *
	 */
	public IIPCAsyncResponseHandler getAsyncResponseHandler() throws IPCException;



	/**
		 * Gets the callback handler for this client.
	 *
	 */
	public IIPCCallbackHandler getCallbackHandler() throws IPCException;

	/**
		 * Connect the client to a particular server.
	 *
	 */
	public void connect(IIPCProperties props) throws IPCException;


	/**
		 * Disconnect the client from a particular server.
	 *
	 */
	public void disconnect(boolean stopThread, String reason) throws IPCException;
	

	/**
		 * Send a new input mesage for this endpoint.
	 *
	 */
	public IIPCInputMessage sendMessage(boolean requestReponse, IIPCOutputMessage msg) throws IPCException;
	
	/**
	 * Sends with no wait, and no reply message is returned here. IIPCAsyncResponseHandler
	 * documents that handleResponse(IIPCClient, ...) receives responses to messages sent with 'no
	 * wait' semantics, so that handler must be registered through registerAsyncResponseHandler if
	 * replies are expected.
	 */
	public String sendAsyncMessage(IIPCOutputMessage msg) throws IPCException;

	

	/**
		 * Get the IPCOutputMessage associated with this endpoint.
	 *
	 */
	public IIPCOutputMessage newSendMessage(short msgType, long bodyId, long comId) throws IPCException; 
	
	/**
		 * Get the IPCInputMessage associated with this endpoint.
	 *
	 */
	public IIPCInputMessage newInputMessage(short msgType, long bodyId, long comId) throws IPCException;

	
	/**
	 * Takes an input message of the kind sendMessage returns. Call it only after all reads from
	 * that message are finished.
	 */
	public void disposeResponseMessage(IIPCInputMessage inMsg) throws IPCException;
	
	
	/**
		 * get the last error
	 *
	 */
	public IPCException lastError();

	/**
		 * Return the current thread object for this client.
	 *
	 */
	public IPCHandlerThread getHandlerThread();
	
	/**
	 * Is the client connected or not?
	 *
	 */
	public boolean isConnected();

}
