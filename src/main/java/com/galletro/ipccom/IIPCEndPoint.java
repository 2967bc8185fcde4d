package com.galletro.ipccom;

/**
 * The IPC endpoint superclass.
 * 
 * @see com.galletro.ipccom.IIPCClient
 * @see com.galletro.ipccom.IIPCServer
 *  
 */

public interface IIPCEndPoint extends IIPCComThread {
	
		/**
		 * Endpoint kind codes: server is 0 and client is 1. Interface fields are implicitly
		 * public, static and final, so these are visible without modifiers.
		 */
		static final int IPC_ENDPOINT_SERVER = 0;
		static final int IPC_ENDPOINT_CLIENT = 1;
	
	/**
     * Initializes server managed part of an endpoint object for use by a
     * server.
     *
     * @param manager the {@link IIPCServerManager} object that this
     *                endoint is associated with.
     *
     * @exception IPCException If thrown, this endpoint cannot be successfully configured.
     */
	
	public void initializeServerEndPoint(IIPCServerManager manager) throws IPCException;
	
	/**
     * Initializes client managed part of an endpoint object for use by a
     * client.
     *
     * @param manager the {@link IIPCClientManager} object that this
     *                endoint is associated with.
     *
     * @exception IPCException If thrown, this endpoint cannot be successfully configured.
     */
	public void initializeClientEndPoint(IIPCClientManager manager) throws IPCException;

	/**
     * Start the endpoint running.
     *
     * @exception IPCException If the endpoint cannot be started.
     */
	public void startEndpoint() throws IPCException;
	
	/**
     * Stop the endpoint.
     *
     * @exception IPCException If the endpoint cannot be stopped.
     */
	public void stopEndpoint() throws IPCException;
	/**
     * Pause the shutdown process, client connections can still be processed.
     *
     * @exception IPCException If the endpoint cannot be paused.
     */
	public void pauseEndpoint(String quiesceTime) throws IPCException;
	/**
     * Resume the endpoint (server)
     *
     * @exception IPCException If the endpoint cannot be resumed.
     */
	
	public void resumeEndpoint() throws IPCException;
	/**
     * Abort all current connections to this endpoint.
	 * net Kill
     *
     * @exception IPCException If the client connections cannot be aborted.
     */
	
	public void abortConnections() throws IPCException;
	/**
     * Abort connections to this endpoint, using the given parameter.
     *
     * @exception IPCException If the client connection cannot be aborted.
     */
	
	public void abortConnections(String uncondAfter) throws IPCException;
	
	/**
	 * Lists the current connections to this endpoint.
	 */

	public String[] listConnections();
	
	/**
	 * Returns the number of current connections to this endpoint.
     */
	public int activeConnections();

	
	/**
	 * Declares Exception rather than IPCException, unlike the other endpoint methods, so callers
	 * must catch the broader type.
	 */
	public boolean isStarted() throws Exception;

	/**
	 * Increments the count of clients referencing this endpoint.
	 *
	 * @return The new reference count.
	 */
	public int incrementClientRefCount();

	/**
	 * Decrements the count of clients referencing this endpoint.
	 *
	 * @return The new reference count.
	 */
	public int decrementClientRefCount();

	/**
	 * Returns the count of clients referencing this endpoint.
	 */
	public int getClientRefCount();

	/**
	 * Get the configured connect url. This string can be reused by a client to connect to this endpoint.
	 * It incorporates the existing host properties such as port number.
     *
     * @return String representing the connect url for this endpoint.
	 */
	
	public String getConnectURL();


}
