/*
 * Declares the manager that owns server services. It is configured with a URL, a default
 * connection handler and properties, and it then creates named services and finds them by id.
 * Connection handlers can be registered for the whole manager or for a single server. It also
 * declares starting, suspending and closing operations, waiting for connections, logging through a
 * registered log sink, and a list of pending sync requests stored per connection id.
 */
package com.galletro.ipccom;

import java.util.LinkedList;

public interface IIPCServerManager
{
  public void configureManager(String managerURL,
    IIPCConnectionHandler connectionHandler, IIPCProperties properties)
    throws IPCException;

  /**
   * The server implementation is named by a class-name string, and objectFactory supplies the
   * IIPCEndPoint the new service is built with.
   */
  public IIPCServer newServerService(String serverClass,
    IIPCEndPoint objectFactory, String name, String serviceURL,
    IIPCProperties properties)
    throws IPCException;

  public IIPCProperties managerProperties() throws IPCException;

  public IIPCConnectionHandler
    registerConnectionHandler(IIPCConnectionHandler handler)
    throws IPCException;

  public boolean
    unregisterConnectionHandler(IIPCConnectionHandler handler)
    throws IPCException;

  public IIPCConnectionHandler
    registerServiceConnectionHandler(IIPCServer server,
    IIPCConnectionHandler handler)
    throws IPCException;

  public boolean
    unregisterServiceConnectionHandler(IIPCServer server,
    IIPCConnectionHandler handler)
    throws IPCException;

  public IIPCAsyncMessageHandler
    registerAsyncMessageHandler(IIPCAsyncMessageHandler handler)
    throws IPCException;

  public boolean
    unregisterAsyncMessageHandler(IIPCAsyncMessageHandler handler)
    throws IPCException;
  
  public void suspendOperations(boolean graceful, String reason)
    throws IPCException;

  public IIPCServer lookupServerByID(String serverID)
    throws IPCException;

  /**
   * Unlike IIPCServer.callbackToClient, this call addresses the target by server name through the
   * manager.
   */
  public IIPCInputMessage callbackToClientManager(String serverName,
    IIPCOutputMessage message, long timeout)
    throws IPCException;
    
  public void startServer() throws IPCException;
  
  public void closeServer(boolean gracefulShutdown, long timeout, String reason)
  throws IPCException;

  public long activeClients();
  
  public IIPCServer waitForConnection(IIPCConnectionHandler handler, long timoutMS)  
    throws IPCException;
  
  public void completeDisconnect(IIPCServer server)  throws IPCException;

  public void registerLogSink(IIPCLogSink logSink)
    throws IPCException;
  
  public IIPCLogSink getLogSink()
    throws IPCException;
  
  /**
   * Only doLogError and doLogException take a connection id; doLogMessage carries just the service
   * and call id.
   */
  public void doLogMessage(String service, long callID, String logMessage);

  public void doLogError(String service, long connectionID, long callID, String logMessage);
  
  public void doLogException(String service, long connectionID, long callID, Exception execpt);
  
  public long getLoggingLevel()
   throws IPCException;
  
  public IPCException lastError();
  
  public String managerURL()
   throws IPCException;
  
  public IIPCConnectionHandler getDefaultConnectionhandler()
    throws IPCException;
  
  /**
   * These methods return raw LinkedLists with no element type, so callers must cast each element.
   */
  public LinkedList getConnectionhandlers()
    throws IPCException;
  
  public LinkedList getServiceConnectionHandlers(IIPCServer server);

  /**
   * addSyncRequest stores a list under a connection id, and removeSyncRequest returns a list for
   * that id. The list overload of hasSyncRequest returns a String instead of a boolean.
   */
  public void addSyncRequest(String connectionID, LinkedList syncList) throws IPCException;
  
  public LinkedList removeSyncRequest(String connectionID) throws IPCException;

  public boolean hasSyncRequest(String connectionID) throws IPCException;
  
  public String hasSyncRequest(LinkedList conectionIDs) throws IPCException;

  /**
   * The service loader is passed as a plain Object, keyed by the service URL.
   */
  public void registerServiceLoader(String serviceURL, Object serviceLoader) throws IPCException;
}
