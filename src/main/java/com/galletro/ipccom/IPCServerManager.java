package com.galletro.ipccom;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *  <code>IPCServerManager</code> is the server side counterpart of
 *     <code>IPCClientManager</code>: it listens on the port of its manager
 *     URL, creates one server object for each connecting client and keeps
 *     those objects by the client's URL until the client disconnects.
 */
public class IPCServerManager
extends IPCComManager
implements IIPCServerManager,
IIPCConnectionHandler,
IIPCAsyncMessageHandler {

   private static final String FACILITY_NAME = "IPCServerManager";

   protected String m_defaultServerObject = "com.galletro.ipccom.IPCServer";
   private static int s_instanceID = 1;

   // Default message handler. If set, every new server object uses it for
   // the messages it receives
   private IIPCAsyncMessageHandler m_defaultMessageHandler = null;
   private String m_serverManagerURL = null;
   private IPCComProtocol m_protocol = null;
   private String m_objectName = newThreadName();
   // Class loaders of the server classes, by service name
   private Hashtable m_serviceLoaders = new Hashtable();
   // Server objects created and not yet handed out by waitForConnection()
   private LinkedList m_newServers = new LinkedList();

   public void configureManager(String serverManagerURL,
                                IIPCConnectionHandler connectionHandler,
                                IIPCProperties serverManagerProperties)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "configureManager(" + serverManagerURL + ", " + connectionHandler + ", " + (serverManagerProperties == null ? "null" : serverManagerProperties.toString()) + ")");
      }
      m_lastError = null;
      // Set URL of the Server Manager
      m_serverManagerURL = serverManagerURL;
      // Set the Connection Handler
      if (connectionHandler != null) {
         m_connectHandler = connectionHandler;
      }
      m_transportProperties = serverManagerProperties;
      if (getLoggingLevel() >= 3L) {
         doLogMessage(getObjectName(), 3L, "Configured ServerManager URL to: " + serverManagerURL);
      }
      if (getLoggingLevel() >= 5L) {
         doLogMessage(getObjectName(), 5L, "Default Connection Handler set to: " + m_connectHandler);
         doLogMessage(getObjectName(), 5L, "ServerManager Properties set to: " + (serverManagerProperties == null ? "null" : serverManagerProperties + " (" + serverManagerProperties.displayString()) + ")");
      }
   }

   /**
    * startServer()   Starts the TCP server endpoint listening on the port of
    * the manager URL.
    */
   public void startServer()
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "startServer()");
      }
      m_lastError = null;
      if (m_serverManagerURL == null) {
         m_lastError = new IPCException(2L, FACILITY_NAME, "Server Manager URL is not configured");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      IPCTcpEndPoint tcpEndPoint = new IPCTcpEndPoint();
      // Associate the manager with the endpoint; this binds the server port
      tcpEndPoint.initializeServerEndPoint(this);
      m_protocol = new IPCComProtocol();
      tcpEndPoint.setProtocol(m_protocol);
      m_serverEndpoint = (IIPCEndPoint)tcpEndPoint;
      // Start the endpoint
      tcpEndPoint.startEndpoint();
      if (getLoggingLevel() >= 3L) {
         doLogMessage(getObjectName(), 3L, "Started server endpoint: " + tcpEndPoint.toString());
      }
   }

   /**
    * newServerService()   Creates the server object that serves a newly
    * connecting client and starts its thread.
    * @param serverObject Class name of the server object, or null for the default.
    * @param endpoint Endpoint the new server uses for communication.
    * @param connectionID URL of the connecting client; the server is stored under it.
    * @param requestID Id of the connect request.
    * @param serverObjectProperties Properties passed to the server object.
    * @return The new IIPCServer object.
    */
   public IIPCServer newServerService(String serverObject,
                                      IIPCEndPoint endpoint,
                                      String connectionID,
                                      String requestID,
                                      IIPCProperties serverObjectProperties)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "newServerService(" + (serverObject == null ? "null" : serverObject) + ", " + endpoint + ", " + connectionID + ", " + requestID + ", " + (serverObjectProperties == null ? "null" : serverObjectProperties.toString()) + ")");
      }
      m_lastError = null;
      if (connectionID == null) {
         m_lastError = new IPCException(2L, FACILITY_NAME, "Connect Event missing connection ID");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      IIPCServer server = buildServerObject(endpoint, serverObject, connectionID, serverObjectProperties);
      server.setDestinationURL(connectionID);
      if (m_defaultMessageHandler != null) {
         server.registerAsyncMessageHandler(m_defaultMessageHandler);
      }
      m_peerObjects.put(connectionID, server);
      ((Thread)server).start();
      synchronized (m_newServers) {
         m_newServers.add(server);
         m_newServers.notifyAll();
      }
      if (getLoggingLevel() >= 3L) {
         doLogMessage(getObjectName(), 3L, "Created new Server instance: " + server.toString());
      }
      if (getLoggingLevel() >= 5L) {
         doLogMessage(getObjectName(), 5L, "Class Type: " + server.getClass().toString());
         doLogMessage(getObjectName(), 5L, "Connection ID: " + connectionID);
         doLogMessage(getObjectName(), 5L, "Using IIPCEndpoint: " + endpoint);
      }
      return server;
   }

   /**
    * buildServerObject()   Loads the given class (or the default server
    * class), through the class loader registered for it if there is one,
    * and calls its constructor reflectively.
    */
   protected IIPCServer buildServerObject(IIPCEndPoint endpoint,
                                          String serverObject,
                                          String connectionID,
                                          IIPCProperties serverObjectProperties)
      throws IPCException {
      m_lastError = null;
      String className = (serverObject == null ? m_defaultServerObject : serverObject);
      try {
         Object loader = m_serviceLoaders.get(className);
         Class serverObjClass = (loader instanceof ClassLoader ? Class.forName(className, true, (ClassLoader)loader) : Class.forName(className));
         Class[] constructorArgsClass = {IIPCServerManager.class, IIPCEndPoint.class, String.class, IIPCProperties.class};
         Object[] constructorArgs = {this, endpoint, connectionID, serverObjectProperties};
         Constructor serverObjConstructor = serverObjClass.getConstructor(constructorArgsClass);
         return (IIPCServer)serverObjConstructor.newInstance(constructorArgs);
      }
      catch (Exception e) {
         m_lastError = new IPCException(-100L, FACILITY_NAME, "Unable to load server object of type: " + className + " (" + e + ")");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, e);
         }
         throw m_lastError;
      }
   }

   /**
    * lookupServerByID(serverID)   Returns the server object serving the
    * client with the given URL, or null if there is none.
    */
   public IIPCServer lookupServerByID(String serverID)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "lookupServerByID(" + (serverID == null ? "null" : serverID) + ")");
      }
      m_lastError = null;
      if (serverID == null) {
         m_lastError = new IPCException(2L, FACILITY_NAME, "Server ID provided is null");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      IIPCServer server = (IIPCServer)m_peerObjects.get(serverID);
      if (getLoggingLevel() >= 5L) {
         doLogMessage(getObjectName(), 5L, "Retrieved Server Service " + server + " for id: " + serverID);
      }
      return server;
   }

   /**
    * completeDisconnect(server)   Removes a disconnected (or rejected)
    * server object and stops its threads.
    */
   public void completeDisconnect(IIPCServer server)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "completeDisconnect(" + (server == null ? "null" : server.toString()) + ")");
      }
      m_lastError = null;
      synchronized (m_newServers) {
         m_peerObjects.remove(server.destinationURL());
         m_newServers.remove(server);
         m_newServers.notifyAll();
      }
      m_serviceConnHandlers.remove(server.threadUUID());
      server.cleanupServer();
      server.stopThread();
      if (getLoggingLevel() >= 3L) {
         doLogMessage(getObjectName(), 3L, "Removed Server Service: " + server.toString());
      }
   }

   public long activeClients() {
      m_lastError = null;
      return m_peerObjects.size();
   }

   /**
    * waitForConnection(handler, timeout)   Waits for the next server object
    * created for a connecting client.
    * @param handler Connection handler registered for that server, or null.
    * @param timeout Time to wait in milliseconds, 0 = no limit.
    * @return The new server object, or null if none came within the timeout.
    */
   public IIPCServer waitForConnection(IIPCConnectionHandler handler, long timeout)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "waitForConnection(" + handler + ", " + timeout + ")");
      }
      m_lastError = null;
      IIPCServer server = null;
      long end = System.currentTimeMillis() + timeout;
      synchronized (m_newServers) {
         try {
            while (m_newServers.isEmpty()) {
               long left = end - System.currentTimeMillis();
               if (timeout > 0 && left <= 0) {
                  return null;
               }
               m_newServers.wait(timeout > 0 ? left : 0);
            }
         }
         catch (InterruptedException e) {
            return null;
         }
         server = (IIPCServer)m_newServers.removeFirst();
      }
      if (handler != null) {
         registerServiceConnectionHandler(server, handler);
      }
      return server;
   }

   /**
    * closeServer()   Disconnects every client, waits up to timeout
    * milliseconds for them to go, then stops the server endpoint.
    */
   public void closeServer(boolean gracefulShutdown, long timeout, String reason)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "closeServer(" + gracefulShutdown + ", " + timeout + ", " + reason + ")");
      }
      m_lastError = null;
      Iterator iter = new LinkedList(m_peerObjects.values()).iterator();
      while (iter.hasNext()) {
         ((IIPCServer)iter.next()).disconnect(gracefulShutdown, reason);
      }
      long end = System.currentTimeMillis() + timeout;
      synchronized (m_newServers) {
         try {
            while (!m_peerObjects.isEmpty() && System.currentTimeMillis() < end) {
               m_newServers.wait(Math.max(1L, end - System.currentTimeMillis()));
            }
         }
         catch (InterruptedException e) {
         }
      }
      if (m_serverEndpoint != null) {
         m_serverEndpoint.stopEndpoint();
         m_serverEndpoint = null;
      }
      if (getLoggingLevel() >= 3L) {
         doLogMessage(getObjectName(), 3L, "Closed server, remaining Server Services: " + m_peerObjects.size());
      }
   }

   public void suspendOperations(boolean graceful, String reason)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "suspendOperations(" + graceful + ", " + reason + ")");
      }
      m_lastError = null;
      if (m_serverEndpoint != null) {
         m_serverEndpoint.pauseEndpoint(reason);
      }
   }

   public IIPCInputMessage callbackToClientManager(String serverID,
                                                   IIPCOutputMessage message,
                                                   long timeout)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "callbackToClientManager(" + serverID + ", " + message + ", " + timeout + ")");
      }
      m_lastError = null;
      IIPCServer server = lookupServerByID(serverID);
      if (server == null) {
         m_lastError = new IPCException(2L, FACILITY_NAME, "Server object not found");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      return server.callbackToClient(message, timeout);
   }

   public IIPCProperties managerProperties() {
      m_lastError = null;
      return m_transportProperties;
   }

   public IIPCAsyncMessageHandler registerAsyncMessageHandler(IIPCAsyncMessageHandler handler)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "registerAsyncMessageHandler(" + (handler == null ? "null" : handler.toString()) + ")");
      }
      m_lastError = null;
      IIPCAsyncMessageHandler lastHandler = m_defaultMessageHandler;
      if (handler == null) {
         m_lastError = new IPCException(1L, FACILITY_NAME, "Null message handler parameter");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      m_defaultMessageHandler = handler;
      if (getLoggingLevel() >= 5L) {
         doLogMessage(getObjectName(), 5L, "Set Default Message Handler to: " + handler);
      }
      return lastHandler;
   }

   public boolean unregisterAsyncMessageHandler(IIPCAsyncMessageHandler handler)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "unregisterAsyncMessageHandler(" + (handler == null ? "null" : handler.toString()) + ")");
      }
      m_lastError = null;
      if (m_defaultMessageHandler == null || !m_defaultMessageHandler.equals(handler)) {
         m_lastError = new IPCException(1L, FACILITY_NAME, "Message handler is not the default message handler");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      m_defaultMessageHandler = null;
      if (getLoggingLevel() >= 5L) {
         doLogMessage(getObjectName(), 5L, "Removed default message handler: " + handler);
      }
      return true;
   }

   public void registerServiceLoader(String serviceURL, Object serviceLoader)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "registerServiceLoader(" + serviceURL + ", " + serviceLoader + ")");
      }
      m_lastError = null;
      if (serviceURL == null || serviceLoader == null) {
         m_lastError = new IPCException(2L, FACILITY_NAME, "Null service loader parameter");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      m_serviceLoaders.put(serviceURL, serviceLoader);
   }

   public String managerURL() {
      m_lastError = null;
      return m_serverManagerURL;
   }

   public String getObjectName() {
      return m_objectName;
   }

   private static String newThreadName() {
      StringBuilder sb = new StringBuilder(FACILITY_NAME).append(" - ").append(s_instanceID);
      incrementInstanceCount();
      return sb.toString();
   }

   private static void incrementInstanceCount() {
      synchronized(IPCServerManager.class) {
         s_instanceID++;
      }
   }

}
