package com.galletro.ipccom;

import java.util.LinkedList;

/**
 * This class provides the mechanism for managing a single IPC end point session,
 * with potentially many clients accessing a single server. Each client shares the
 * <code>IIPCClientManager</code>, which has methods for intialising a client-side
 * <code>IIPCClientManager</code> object.
 * <p>
 * As with <code>IIPCServerManager</code>, clients have configuration information.
 * The client manager provides a chance for globally defined properties for all the
 * clients that are associated with the manager end-point (much like a factory
 * class).
 *
 */

public interface IIPCClientManager {


	/**
	 * Configures a new <code>IIPCClientManager</code> instance.
	 *
	 */
	
	public void configureManager(String endPointId, IIPCCallbackHandler cbHandler, IIPCProperties props) 
	throws IPCException;



	/**
	 * Creates a new client object and returns the instance.
	 *
	 */
	public IIPCClient newClientService(String destId, String endPointID,  IIPCProperties serverProperties) 
	throws IPCException;



	/**
	 * Returns a reference to a client, given a client ID.
	 *
	 */
	public IIPCClient lookupClientByID(String clientID) 
	throws IPCException;

	
	
	/**
	 * Returns an array of references to the all clients of a given endpoint id.
	 *
	 */
	public IIPCClient[] getClientsForEndpoint(IIPCEndPoint cep) 
	throws IPCException;



	/**
	 * Registers a 'default' callback handler for the <code>IIPCClient</code> objects of this <code>IIPCClientManager</code>.
	 *
	 */
	public IIPCCallbackHandler registerDefaultCallback(IIPCCallbackHandler handler) 
	throws IPCException;



	/**
	 * Unregisters a 'default' callback handler for the <code>IIPCClient</code> objects of this <code>IIPCClientManager</code>.
	 *
	 */
	public boolean unregisterDefaultCallback(IIPCCallbackHandler handler) 
	throws IPCException;



	/**
	 * Returns a pointer to the default callback handler for this <code>IIPCClientManager</code>.
	 *
	 */
	public IIPCCallbackHandler getDefaultCallbackHandler() 
	throws IPCException;

	/**
	 * Pending synchronous requests are kept per message number. The value is a raw LinkedList, so
	 * element types are not checked at compile time.
	 */
	public LinkedList getSyncRequest(String msgNumber) 
	throws IPCException;

	
	public void registerLogSink(IIPCLogSink sink) 
	throws IPCException;

	/**
	 * The log calls take the same parameters as those on IIPCLogSink. The sink they go to is set
	 * through registerLogSink.
	 */
	public void doLogMessage(String msgNumber, long level, String msg);

	public void doLogError(java.lang.String msgNumber, long level, long errcode, java.lang.String errmsg);
	
	public void doLogException(String msgNumber, long level, long errcode, Exception ex);

	public long getLoggingLevel() 
	throws IPCException;

	/**
	 * Returns the last failure as an object instead of throwing it.
	 */
	public IPCException lastError();
	
	
	/**
	 * Stores the pending request under msgNumber. getSyncRequest, removeSyncRequest and
	 * hasSyncRequest(String) look it up by the same key string.
	 */
	public void addSyncRequest(String msgNumber, LinkedList sendMsg) 
	throws IPCException;


	public LinkedList removeSyncRequest(String msgNumber) 
	throws IPCException;


	public boolean hasSyncRequest(String msgNumber) 
	throws IPCException;


	/**
	 * Reverse lookup: given a stored list, returns the message number it is kept under, rather
	 * than a boolean like the String overload.
	 */
	public String hasSyncRequest(LinkedList reqInMsg) 
	throws IPCException;


	public void removeClient(IIPCClient client) 
	throws IPCException;

	public IIPCConnectionHandler registerConnectionHandler(IIPCConnectionHandler handler) 
	throws IPCException;


	public boolean unregisterConnectionHandler(IIPCConnectionHandler handler) 
	throws IPCException;


	/**
	 * Per-client handlers are held apart from the manager-wide ones set by
	 * registerConnectionHandler. getServiceConnectionHandlers lists them for one client.
	 */
	public IIPCConnectionHandler registerServiceConnectionHandler(IIPCClient client, IIPCConnectionHandler handler) 
	throws IPCException;

	public boolean unregisterServiceConnectionHandler(IIPCClient client, IIPCConnectionHandler handler) 
	throws IPCException;


	public IIPCConnectionHandler getDefaultConnectionhandler() 
	throws IPCException;


	public LinkedList getConnectionhandlers() 
	throws IPCException;


	public LinkedList getServiceConnectionHandlers(IIPCClient client);

}
