package com.galletro.ipccom;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class IPCClientManager
extends IPCComManager
implements IIPCClientManager,
IIPCConnectionHandler,
IIPCCallbackHandler,
IIPCAsyncResponseHandler,
IIPCAsyncMessageHandler {

   private static final String FACILITY_NAME = "IPCClientManager";

   protected String m_defaultClientObject = "com.galletro.ipccom.IPCClient";
   private static int s_instanceID = 1;

   // Default callback handler. If no callback callback handler is specified when a new client object is created, we
   // will use this object as the default
   private IIPCCallbackHandler m_defaultCallbackHandler = null;
   private String m_clientManagerURL = null;
   private IPCComProtocol m_protocol = null;
   /**
    * Each instance takes the next number in turn: the first is "IPCClientManager - 1", the second
    * "IPCClientManager - 2".
    */
   private String m_objectName = newThreadName();

   /**
    * Pairs a client with the endpoint it was built on, so clients can be found by endpoint and
    * endpoints released on removal.
    */
   protected class ClientObject {

		private IIPCClient     m_client      = null;
		private IIPCEndPoint   m_endpoint    = null;

		public ClientObject(IIPCClient  client,
				            IIPCEndPoint endpoint) {
			m_client   = client;
			m_endpoint = endpoint;
		}

		public IIPCClient getClient() {
			// Like the manager's own methods, each getter clears the manager's last error.
			m_lastError = null;
			return m_client;
		}

		public IIPCEndPoint getEndpoint() {
			m_lastError = null;
			return m_endpoint;
		}

   }

   public IPCClientManager() {
      // By default, set ourselves as the default callback handler
      m_defaultCallbackHandler = this;

   }

   /**
    * Clears the last error before normal finalization.
    */
   protected void finalize()
      throws Throwable {
      m_lastError = null;
      super.finalize();
   }

   public void configureManager(String clientManagerURL,
                                IIPCCallbackHandler defaultCallbackHandler,
                                IIPCProperties     clientManagerProperties)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "configureManager(" + clientManagerURL + ", " + defaultCallbackHandler + ", " + (clientManagerProperties == null ? "null" : clientManagerProperties.toString()) + ")");
      }
      m_lastError = null;
      // Set URL of the Client Manager
      m_clientManagerURL = clientManagerURL;
      // Set the Message Handler
      m_defaultCallbackHandler = defaultCallbackHandler;
      if (getLoggingLevel() >= 3L) {
         doLogMessage(getObjectName(), 3L, "Configured ClientManager URL to: " + clientManagerURL);
      }
      if (getLoggingLevel() >= 5L) {
         doLogMessage(getObjectName(), 5L, "Default Callback Handler set to: " + defaultCallbackHandler);
         // The properties are only logged, never stored.
         doLogMessage(getObjectName(), 5L, "ClientManager Properties set to: " + (clientManagerProperties == null ? "null" : clientManagerProperties + " (" + clientManagerProperties.displayString()) + ")");
      }
   }


   public IIPCClient newClientService(String connectURL,
                                      String clientObject,
                                      IIPCProperties clientObjectCapabilities)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "newClientService(" + connectURL + ", " + (clientObject == null ? "null" : clientObject) + ", " + (clientObjectCapabilities == null ? "null" : clientObjectCapabilities.toString()) + ")");
      }
      m_lastError = null;
      IIPCClient   client   = null;
      IIPCEndPoint endpoint = null;
      if (connectURL == null) {
         m_lastError = new IPCException(2L, FACILITY_NAME, "Connect Event missing connect URL");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      // The endpoint is resolved first because the client's constructor receives it along with its
      // thread UUID.
      endpoint = getEndpoint(connectURL);
      client = createClientObject(connectURL, endpoint, clientObject, clientObjectCapabilities);
      if (getLoggingLevel() >= 3L) {
         doLogMessage(getObjectName(), 3L, "Created new Client instance: " + client.toString());
      }
      if (getLoggingLevel() >= 5L) {
         doLogMessage(getObjectName(), 5L, "Class Type: " + client.getClass().toString());
         doLogMessage(getObjectName(), 5L, "Connect URL: " + connectURL);
         doLogMessage(getObjectName(), 5L, "Using IIPCEndpoint: " + endpoint);
         doLogMessage(getObjectName(), 5L, "Client Capabilities set to: " + (clientObjectCapabilities == null ? "null" : clientObjectCapabilities + " (" + clientObjectCapabilities.displayString()) + ")");
      }
      return client;
   }

   public IIPCClient lookupClientByID(String clientID)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "lookupClientByID(" + (clientID == null ? "null" : clientID) + ")");
      }
      m_lastError = null;
      ClientObject clientObject = null;
      if (clientID != null) {
         // Peer objects are keyed by the client's clientID, and each value is a ClientObject.
         clientObject = (ClientObject)m_peerObjects.get(clientID);
         if (clientObject == null) {
            m_lastError = new IPCException(2L, FACILITY_NAME, "Client object not found");
            if (2L >= getLoggingLevel()) {
               doLogException(m_objectName, -1L, 2L, m_lastError);
            }
            throw m_lastError;
         }
      }
      else {
         m_lastError = new IPCException(2L, FACILITY_NAME, "Client ID provided is null");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      if (getLoggingLevel() >= 5L) {
         doLogMessage(getObjectName(), 5L, "Retrieved Client Service " + clientObject.getClass().toString() + " for id: " + clientID);
      }
      return clientObject.getClient();
   }

   public IIPCClient[] getClientsForEndpoint(IIPCEndPoint endpoint)
      throws IPCException {

      m_lastError = null;
      List clientList = (List)new LinkedList();
      IIPCClient[] clientArray = null;
      if (endpoint != null) {
         Collection clientObjs = m_peerObjects.values();
         if (clientObjs != null) {
            Iterator iter = clientObjs.iterator();
            ClientObject tmpObj = null;
            if (iter != null) {
               // Cycle through client objects in this manager.  For each
               // clientObject, if it has a matching endpoint, add it to
               // the return list.
               while (iter.hasNext()) {
                  tmpObj = (ClientObject)iter.next();
                  // Matching uses equals on the endpoint, not identity.
                  if (tmpObj.getEndpoint().equals(endpoint)) {
                     clientList.add(tmpObj.getClient());
                  }
               }
            }
         }
         // if we have any clients to return
         if (clientList.size() > 0) {
            clientArray = new IIPCClient[clientList.size()];
            for (int j=0; j < clientList.size(); j++) {
               clientArray[j] = (IIPCClient)clientList.get(j);
            }
            if (getLoggingLevel() >= 5L) {
               doLogMessage(getObjectName(), 5L, "Retrieved " + clientList.size() + " Client Services (" + clientArray.toString() + ") for endpoint: " + endpoint);
            }
            return clientArray;
         }
         else {
            if (getLoggingLevel() >= 5L) {
               doLogMessage(getObjectName(), 5L, "Retrieved 0 Client Services for endpoint: " + endpoint);
            }
            return clientArray;
         }
      }
      else {
         m_lastError = new IPCException(2L,
                                        FACILITY_NAME,
                                        "Endpoint provided is null");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
   }

   public IIPCCallbackHandler registerDefaultCallback(IIPCCallbackHandler handler)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "registerDefaultCallback(" + (handler == null ? "null" : handler.toString()) + ")");
      }
      m_lastError = null;
      // The previous handler is returned so the caller can restore it later.
      IIPCCallbackHandler lastHandler = m_defaultCallbackHandler;
      // If the specified handler is not null, replace the default callback
      // handler.
      if (handler != null) {
         m_defaultCallbackHandler = handler;
         if (getLoggingLevel() >= 5L) {
            doLogMessage(getObjectName(), 5L, "Set Default Callback Handler to: " + handler);
         }
      }
      else {
         m_lastError = new IPCException(1L,
                                        FACILITY_NAME,
                                        "Null callback handler parameter");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      return lastHandler;
   }

   /**
    * unregisterDefaultCallback(oldHandler)   Removes the default callback
    * handler if it equals the specified handler.
    * @param oldHandler Handler being removed.
    * @return true once the handler has been removed; an IPCException is
    * thrown if it does not match the current default handler.
    */
   public boolean unregisterDefaultCallback(IIPCCallbackHandler oldHandler)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "unregisterDefaultCallback(" + (oldHandler == null ? "null" : oldHandler.toString()) + ")");
      }
      m_lastError = null;
      boolean found = false;
      // Only a handler equal to the current default is removed; any other throws, and afterwards
      // no default handler is set.
      if (m_defaultCallbackHandler.equals(oldHandler) ) {
         m_defaultCallbackHandler = null;
         found = true;
         if (getLoggingLevel() >= 5L) {
            doLogMessage(getObjectName(), 5L, "Removed default callback handler: " + oldHandler);
         }
      }
      else {
         m_lastError = new IPCException(1L,
                                        "IPCClientManager",
                                        "Null message handler parameter");
         if (getLoggingLevel() >= 2L) {
            doLogException("IPCClientManager", -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      return found;
   }

   /**
    * handleMessage(parentServer, inputMessage)  Logs the inbound message;
    * no response data is produced.
    * @param parentServer Reference to the IIPCServer object on which the
    * inputMessage was received.
    * @param inputMessage Message data to be processed.
    *
    * @return Always null.
    */
   public IIPCOutputMessage handleMessage(IIPCServer parentServer,
                                          IIPCInputMessage inputMessage)
      throws IPCException {
      // Only logs the message.
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "handleMessage(" + (parentServer == null ? "null" : parentServer.toString()) + ", " + (inputMessage == null ? "null" : inputMessage.toString()) + ")");
      }
      return null;
   }

   /**
    * handleResponse(clientObject, responseMessage)  Logs an inbound response
    * to a previous asyncSend.
    *
    * @param clientObject Reference to the client object on which the asyncSend
    * was originated and from which the response was received.
    * @param responseMessage The response message.
    */
   public void handleResponse(IIPCClient clientObject,
                              IIPCInputMessage responseMessage)
      throws IPCException {
      // Only logs the response.
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "handleResponse(" + (clientObject == null ? "null" : clientObject.toString()) + ", " + (responseMessage == null ? "null" : responseMessage.toString()) + ")");
      }
   }

   public void handleResponse(IIPCServer serverObject,
                              IIPCInputMessage responseMessage)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "handleResponse(" + (serverObject == null ? "null" : serverObject.toString()) + ", " + (responseMessage == null ? "null" : responseMessage.toString()) + ")");
      }
   }

   /**
    * handleCallback(targetClient, callbackMsg)  Logs a callback received
    * from a peer; no response data is produced.
    *
    * @param targetClient Client receiving the callback message
    * @param callbackMsg IIPCInputMessage containing callback
    * @return Always null.
    */
   public IIPCOutputMessage handleCallback(IIPCClient targetClient,
                                           IIPCInputMessage callbackMsg)
      throws IPCException {
      // Only logs the callback.
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "handleMessage(" + (targetClient == null ? "null" : targetClient.toString()) + ", " + (callbackMsg == null ? "null" : callbackMsg.toString()) + ")");
      }
      return null;
   }

   public String managerURL() {
      m_lastError = null;
      return m_clientManagerURL;
   }

   public IIPCCallbackHandler getDefaultCallbackHandler()
      throws IPCException {
      m_lastError = null;
      return m_defaultCallbackHandler;
   }

   public void removeClient(IIPCClient ipcClient)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "removeClient(" + (ipcClient == null ? "null" : ipcClient.toString()) + ")");
      }
      m_lastError = null;
      // The ipcClient must be non-null: its clientID() and serverID() are called without a check.
      m_peerObjects.remove(ipcClient.clientID());
      if (getLoggingLevel() >= 3L) {
         doLogMessage(getObjectName(), 3L, "Removed Client Service: " + ipcClient.toString());
      }
      // This lookup goes by the server ID set in createClientObject, which maps the client back to
      // the endpoint it was built with.
      IIPCEndPoint endpoint = getEndpoint(ipcClient.serverID());
      if ((endpoint.decrementClientRefCount()) <= 0) {
         // If we have no clients associated with this endpoint, request that
         // it be shutdown
         // remove endpoint from list of endpoints
         m_clientEndpointObjects.remove(endpoint.getConnectURL());
         if (getLoggingLevel() >= 3L) {
            doLogMessage(getObjectName(), 3L, "Last client removed, so we are shutting down endpoint: " + endpoint.toString());
         }
    	  // remove the client from the endpoint
    	  IPCComEvent event = new IPCComEvent(33, null, endpoint.threadUUID(), (IPCComPeer) ipcClient, null);
    	  endpoint.postEvent(event);
      }
      else {
         // Unlike the other messages, this one is not guarded by a logging level check.
         doLogMessage(getObjectName(), 5L, "Endpoint: " + endpoint.toString() + " now has " + endpoint.getClientRefCount() + " remaining outstanding Client Services");
      }
  }

   public String getObjectName() {
      return m_objectName;
   }

   /**
    * createClientObject()   Creates a new client object on this machine and
    * starts its thread.
    * @param serverURL Address of the host where the server resides.
    * @param endpoint Endpoint the new client uses for communication.
    * @param clientObject Class name of the client object, or null for the default.
    * @param clientObjectCapabilities Capabilities passed to the client object.
    * @return The IIPCClient object to be returned to the caller.
    */
   protected IIPCClient createClientObject(String serverURL,
                                                  IIPCEndPoint endpoint,
                                                  String clientObject,
                                                  IIPCProperties clientObjectCapabilities)
      throws IPCException {
      m_lastError = null;
      // Create the client object and store it
      IIPCClient ipcClient = buildClientObject(endpoint, clientObject, endpoint.threadUUID(), serverURL, clientObjectCapabilities);
      // removeClient later passes this server ID to getEndpoint, so it must be the same connect
      // URL the endpoint was found or started under.
      ipcClient.setServerID(serverURL);
      // Store the client object.
      storeIPCClient(ipcClient, endpoint);
      // The client class must extend Thread; storing and ref-counting have already happened when
      // this cast runs.
      Thread clientThread = (Thread)ipcClient;
      clientThread.start();
      return ipcClient;
   }

   /**
    * buildClientObject()   Builds the client object that will be returned to the
    * caller by loading the given class (or the default client class) and
    * calling its constructor reflectively.
    *
    * @param endpoint Endpoint object that this new client should use for
    * communication.  Endpoints can be shared.
    * @param clientObject Class name of the client object, or null for the default.
    * @param connectionUUID UUID of the endpoint connection.
    * @param serverURL URL of the server.
    * @param clientObjectCapabilities Capabilities passed to the client object.
    * @return The IIPCClient object to be returned to caller
    */
   protected IIPCClient buildClientObject(IIPCEndPoint endpoint,
                                          String clientObject,
                                          String connectionUUID,
                                          String serverURL,
                                          IIPCProperties clientObjectCapabilities)
      throws IPCException {
      m_lastError = null;
      // Create the client object and store it
      IIPCClient ipcClient = null;
      Class      clientObjClass = null;
      Constructor clientObjConstructor = null;
      try {
         if (clientObject != null) {
            clientObjClass = Class.forName(clientObject);
         }
         else {
            // No specific clientObject class specified, use default
            clientObjClass = Class.forName(m_defaultClientObject);
         }
         if (clientObjClass == null) {
            m_lastError = new IPCException(-100L,
                                           FACILITY_NAME,
                                           "Unable to load client object of type: "
                                           + (clientObject == null ? m_defaultClientObject : clientObject));
            if (getLoggingLevel() >= 2L) {
               doLogException(FACILITY_NAME, -1L, 2L, m_lastError);
            }
            throw m_lastError;
         }
         // The loaded class needs a public constructor taking exactly (IIPCClientManager,
         // IIPCEndPoint, String, String, IIPCProperties), in this order; the second String
         // receives serverURL.
         Class[] constructorArgsClass = {IIPCClientManager.class, IIPCEndPoint.class, String.class, String.class, IIPCProperties.class};
         Object[]  constructorArgs = {this, endpoint, connectionUUID, serverURL, clientObjectCapabilities};
         clientObjConstructor = clientObjClass.getConstructor(constructorArgsClass);
         ipcClient = (IIPCClient)clientObjConstructor.newInstance(constructorArgs);
         //attach this client to the endpoint
         endpoint.incrementClientRefCount();
         return ipcClient;
      }
      catch (Exception e) {
         // Every failure in the block, including the IPCException thrown above, is rethrown as an
         // IPCException with code -100 and the cause's message.
         m_lastError = new IPCException(-100L, FACILITY_NAME, e.getMessage());
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, e);
         }
         throw m_lastError;
      }
   }

   /**
    * startEndpoint()   Starts a new client endpoint object for the given
    * connect URL.  Only the TCP scheme is supported.
    *
    * @param connectURL URL of the endpoint to connect to.
    * @return The IIPCEndPoint returned to the caller
    */
   protected IIPCEndPoint startEndpoint(String connectURL)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "startEndpoint(" + (connectURL == null ? "null" : connectURL) + ")");
      }
      m_lastError = null;
      if (connectURL == null) {
         m_lastError = new IPCException(2L, FACILITY_NAME, "Error null connect URL provided");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      String scheme = IPCComUtils.getScheme(connectURL);
      if (scheme == null) {
         m_lastError = new IPCException(2L, FACILITY_NAME, "Error in connect URL, no scheme provided");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      // The scheme comparison ignores case, so "tcp" and "TCP" both select the TCP endpoint; any
      // other scheme throws.
      if (scheme.compareToIgnoreCase("TCP") == 0) {
         return startTCPClientEndpoint(connectURL);
      }
      else {
         m_lastError = new IPCException(2L, FACILITY_NAME, "Error in connect URL, unsupported scheme specified");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
   }

   /**
    * startTCPClientEndpoint()   Starts a new TCP client endpoint object
    * connected to the given URL.  A protocol object will be built at this
    * time as well.
    *
    * @param connectURL URL of the endpoint to connect to.
    */
   protected IIPCEndPoint startTCPClientEndpoint(String connectURL)
      throws IPCException {
      if (getLoggingLevel() >= 4L) {
         doLogMessage(getObjectName(), 4L, "startTCPClientEndpoint(" + (connectURL == null ? "null" : connectURL) + ")");
      }
      m_lastError = null;
      IPCTcpEndPoint tcpEndPoint = new IPCTcpEndPoint();
      // Associate the manager with the endpoint
      tcpEndPoint.initializeClientEndPoint(this);
      // Order matters: the manager is attached and the connection made before the endpoint is
      // stored, so a failed connect leaves nothing in the endpoint table.
      tcpEndPoint.initiatePhysicalConnection(connectURL);
      // Each TCP endpoint gets its own protocol object; m_protocol only holds the one built most
      // recently.
      m_protocol = new IPCComProtocol();
      tcpEndPoint.setProtocol(m_protocol);
      // add the new endpoint to the list
      storeEndpoint(connectURL, tcpEndPoint);
      // Start the endpoint
      tcpEndPoint.startEndpoint();
      return tcpEndPoint;
   }

   /**
    * storeEndpoint()   Store the given endpoint by its connect URL in a hash
    * table.
    *
    * @param url Connect URL of the endpoint.
    * @param ep Reference to the endpoint object to be stored.
    */
   protected void storeEndpoint(String url, IIPCEndPoint ep)
      throws IPCException {
      m_lastError = null;
      try {
         // put replaces any endpoint already stored under the same URL string.
         m_clientEndpointObjects.put(url, ep);
      }
      catch (Exception e) {
         m_lastError = new IPCException(2L, FACILITY_NAME, e.getMessage());
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, e);
         }
         throw m_lastError;
      }
   }


   /**
    * findEndpoint()   Attempt to find the endpoint matching the given URL.
    * @param url URL of the endpoint
    * @return A reference to the IIPCEndPoint object that matches the given
    * URL, or null if none is found.
    */
   protected IIPCEndPoint findEndpoint(String url)
      throws IPCException {
      m_lastError = null;
      IIPCEndPoint endpoint = null;
      if (url == null) {
         m_lastError = new IPCException(2L, FACILITY_NAME, "Error null connect URL provided");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      // loop thru the hashtable looking for the designated endpoint.
      Enumeration urlKeys = m_clientEndpointObjects.keys();
      String curUrl = null;
      while (urlKeys.hasMoreElements()) {
         curUrl = (String)urlKeys.nextElement();
         if (IPCComUtils.urlMatch(curUrl, url)) {
            endpoint = (IIPCEndPoint)m_clientEndpointObjects.get(curUrl);
            break;
         }
      }
      // Null here means no endpoint matched, and getEndpoint then starts a new one.
      return endpoint;
   }

   /**
     * getEndpoint()  Search for the endpoint matching the given connect URL.  If
     * found the endpoint is returned.  If not found a matching endpont is started.
     *
     * @param connectURL Connect URL of the endpoint.
     * @return The found or newly started endpoint.
     */
   protected IIPCEndPoint getEndpoint(String connectURL)
      throws IPCException {
      m_lastError = null;
      // This null check repeats the one in findEndpoint, so a null URL is rejected before any
      // lookup.
      if (connectURL == null) {
         m_lastError = new IPCException(2L, FACILITY_NAME, "Connect URL is null");
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, m_lastError);
         }
         throw m_lastError;
      }
      // Look for the specified endpoint.  If we can't find it start a
      // new endpoint for the specified connect URL
      IIPCEndPoint endpoint = findEndpoint(connectURL);
      if (endpoint == null) {
         endpoint = startEndpoint(connectURL);
      }
      return endpoint;
   }

   /**
    * storeIPCClient(ipcClient, endpoint)  Hash this IPCClient object for later
    * retrieval.
    */
   private void storeIPCClient(IIPCClient ipcClient, IIPCEndPoint endpoint)
      throws IPCException {
      m_lastError = null;
      ClientObject newCO = new ClientObject(ipcClient, endpoint);
      try {
         m_peerObjects.put(ipcClient.clientID(), newCO);
      }
      catch (Exception e) {
         m_lastError = new IPCException(2L, FACILITY_NAME, e.getMessage());
         if (2L >= getLoggingLevel()) {
            doLogException(m_objectName, -1L, 2L, e);
         }
         throw m_lastError;
      }
   }

   private static String newThreadName() {
      // The current count is read before incrementInstanceCount runs, so numbering starts at the
      // initial value of 1.
      StringBuilder sb = new StringBuilder("IPCClientManager").append(" - ").append(s_instanceID);
      incrementInstanceCount();
      return sb.toString();
   }

   private static void incrementInstanceCount() {
      synchronized(IPCServerManager.class) {
         s_instanceID++;
      }
   }

}
