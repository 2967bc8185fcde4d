package com.galletro.ipccom;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs as its own IPCComThread and acts as a server or a client endpoint, depending on which
 * initialize method was called. m_isServer routes logging, sends, aborts and disconnects, while
 * m_endpointType is read only for the start message. Work arrives as numbered events that
 * executeEvents dispatches.
 */
public class IPCTcpEndPoint extends IPCComThread implements IIPCEndPoint {

    /**
     * Facility name
     */
    private final static String FACILITY_NAME = "IPCTcpEndPoint";
    
    /**
     * An id to identify this endpoint instance
     */
    private static int s_instanceID = 1;

    /**
     * Reference to the ipc client manager (if instanceof 
     * com.galletro.ipccom.IPCClientManager)
     */
    protected IIPCClientManager m_clientManager = null;

    /**
     * Reference to the ipc server manager (if instanceof 
     * com.galletro.ipccom.IPCServerManager)
     */
    protected IIPCServerManager m_serverManager = null;
    
    /**
     * Name for the log facility.
     */
    protected String m_logFacility = FACILITY_NAME;

    /**
     * Reference to the thread which reads messages and processed them
     */
    protected IPCTcpWorker m_workerThread = null;

    /**
     * Client or server endpoint (0 = server, 1 = client)
     */
    protected int m_endpointType = 0;

    /**
     * The url specifiying the server's ip address and port
     */
    protected String m_serverURL = "";
    
    /**
     * The URL currently in use
     */
    protected String m_connectURL = "";

    /**
     * The selector used in monitoring socket channels (client 
     * endpoint only)
     */
    protected Selector m_selector = null;

    /**
     * Selectable channel object (server endpoint only)
     */
    protected ServerSocketChannel m_selectableChannel = null;
    
    /**
     * Hashtable for storing all the socket channel objects in use
     */
    protected Hashtable m_socketChannelObjs = new Hashtable();

    

    /**
     * The socket channel used on client endpoints
     */
    protected SocketChannel m_socketChannel = null;
    
    /**
     * The protocol currently in use
     */
    protected IPCComProtocol m_protocol;
    
    /**
     * If the endpoint type is '0' (server endpoint) then the port number is
     * pulled from the URL.
     */
    protected int m_serverPort = -1;
    
    /**
     * Used for a client endpoint in order to specify the host to 
     * connect to.
     */
    protected String m_serverHost = null;

    /**
     * Count of keys added
     */
    protected int m_keysAdded = 0;
    
    /**
     * Reference counter used by the client manager to determine how
     * many clients are using this endpoint.
     */
    protected int m_clientRefCount = 0;
    
    /**
     * The TCP socket read buffer
     */
    protected ByteBuffer m_readBuffer = ByteBuffer.allocate(8192);
    
    /**
     * Set to false until the endpoint has been started
     */
    protected boolean m_isStarted = false;
    
    /**
     * True if this endpoint is a server endpoint.
     */
    protected boolean m_isServer = false;
    
    /**
     * Class constructor
     */
    public IPCTcpEndPoint() {
        // Each instance takes the next number from the shared counter for its thread name. The
        // first endpoint is named "IPCTcpEndPoint - 1", the second "IPCTcpEndPoint - 2".
        super(newThreadName());
    }
    
    /**
     * Initialize the endpoint as a server endpoint.
     * 
     * @param serverManager The server manager that control this endpoint's
     * life-cycle
     * 
     * @throws IPCException 
     */
    public void initializeServerEndPoint(IIPCServerManager serverManager) 
        throws IPCException {

        // m_isServer is still false here, so the level comes from m_clientManager. On a new
        // endpoint that is null and the level is 0, so this entry message is not written.
        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "initializeServerEndPoint(" + 
                (serverManager == null ? "null" : serverManager.toString()) + ")");
        }
        
        m_serverManager = serverManager;
        // serverManager must be non-null, because it is dereferenced here.
        m_serverURL = m_serverManager.managerURL();
        // Set before startServer(this), which receives this endpoint and can read the port through
        // getServerPort.
        m_serverPort = IPCComUtils.getPortFromUrl(m_serverURL);
        m_endpointType = 0;
        // Set before the worker is created. Logging, abort routing and disconnect handling all
        // branch on m_isServer, and the worker is handed this endpoint.
        m_isServer = true;

        // The worker is configured with startServer before its thread starts, so it has its
        // endpoint before it runs.
        m_workerThread = new IPCTcpWorker();
        m_workerThread.startServer(this);
        m_workerThread.start();
        
        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Initialized server endpoint with url: " + m_serverURL);
        }

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "The server manager is set to: " + 
                (serverManager == null ? "null" : serverManager.toString()));
            this.doLogMessage(
                this.getName(), 
                5L, 
                "The endpoint url is set to: " + 
                (m_serverURL == null ? "null" : m_serverURL));
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Started tcp worker thread: " + 
                (m_workerThread == null ? "null" : m_workerThread.toString()));
        }
    }
    
    /**
     * Initialize the endpoint as a client endpoint.  The client manager
     * that is passed in will handle all the client that are using this
     * endpoint.
     * 
     * @param clientManager The client manager that initiaties this endpoint.
     * 
     * @throws IPCException
     */
    public void initializeClientEndPoint(IIPCClientManager clientManager)
        throws IPCException {

        // m_clientManager is not yet assigned at this point, so the level is 0 and this entry
        // message is not written.
        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "initializeClientEndPoint(" + 
                (clientManager == null ? "null" : clientManager.toString()) + ")");
        }
        
        try {
            m_clientManager = clientManager;
            // m_isServer keeps its default false, and that flag is what makes this a client
            // endpoint for routing.
            m_endpointType = 1;
        
            // The selector is kept for the worker created in initiatePhysicalConnection, so this
            // method must run first. finalize closes it.
            m_selector = SelectorProvider.provider().openSelector();

            if (getLoggingLevel() >= 3L) {
                this.doLogMessage(
                    this.getName(), 
                    3L, 
                    "Initialized client endpoint with selector: " + m_selector.toString());
            }

            if (getLoggingLevel() >= 5L) {
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "The client manager is set to: " + 
                    (clientManager == null ? "null" : clientManager.toString()));
            }
        }
        catch (java.io.IOException ioe) {
            if (2L >= getLoggingLevel()) {
                doLogException(this.getName(), -1, 2L, ioe);
            }
            // Opening the selector is the only step here that can fail. Its IOException becomes an
            // IPCException with code -2 carrying only the message.
            throw new IPCException(-2, FACILITY_NAME, ioe.getMessage());
        }
    }

    /**
     * Start the endpoint servicing.  The client requests will
     * be handled once the endpoint has been started.
     * 
     * @throws IPCException 
     */
    public void startEndpoint() throws IPCException {
        
        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "startEndpoint()");
        }

        // Thread.start may run only once per thread, so a second call throws
        // IllegalThreadStateException before m_isStarted changes. m_isStarted is set after start
        // returns, so isStarted can report false while the thread is already running.
        this.start();
        m_isStarted = true;

        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Started " + (m_endpointType == 0 ? "server" :  "client")
                + " endpoint: " + toString());
        }
    }
    
    /**
     * Stop the endpoint servicing.  Waits one second, then stops the
     * TCP worker thread and this endpoint thread.
     * 
     * @throws IPCException 
     */
    public void stopEndpoint() throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "stopEndpoint()");
        }
        
        try {
            // Waits a fixed second before stopping; an interrupt ends the wait early and is
            // ignored.
            sleep(1000);
        }
        catch(Exception ex) {
        }

        // Needs m_workerThread, which exists only after initializeServerEndPoint or a successful
        // initiatePhysicalConnection. The worker is stopped before this endpoint's own thread.
        m_workerThread.stopThread();
        this.stopThread();
        
        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Stopping endpoint thread and its TCP worker thread");
        }
    }
    
    /**
     * Pause request.  This implementation only logs the call.
     * 
     * @param pauseReason The reason the endpoint operations are being 
     * paused.
     * 
     * @throws IPCException 
     */
    public void pauseEndpoint(String pauseReason) throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "pauseEndpoint(" + (pauseReason == null ? "null" : pauseReason) + ")");
        }
    }
    
    /**
     * Resume request.  This implementation only logs the call.
     * 
     * @throws IPCException 
     */
    public void resumeEndpoint() throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "resumeEndpoint()");
        }
    }
    
    /**
     * Abort request for all connections.  This implementation only logs
     * the call.
     * 
     * @throws IPCException 
     */
    public void abortConnections() throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "abortConnections()");
        }
    }
    
    /**
     * Abort request for the connection represented by the passed in object.
     * This implementation only logs the call.
     * 
     * @throws IPCException 
     */
    public void abortConnections(String connection) throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "abortConnections(" + (connection == null ? "null" : connection) + ")");
        }
    }

    /**
     * List all the current connections for this endpoint
     * 
     * @return Always null in this implementation.
     */
    public String[] listConnections() {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "listConnections()");
        }

        return null;
    }
    
    /**
     * The number of active connections the endpoint objects is handling.
     * 
     * @return Always 0 in this implementation.
     */
    public int activeConnections() {
        
        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "activeConnections()");
        }
        return 0;
    }
    
    /**
     * Checks to see if the endpoint has been started
     * 
     * @return True if the endpoint has been started
     * 
     * @throws Exception
     */
    public boolean isStarted() throws Exception {
        return m_isStarted;
    }
    
    /**
     * Getter for the connect URL.
     * 
     * @return The URL currently in use
     */
    public String getConnectURL() {
        return m_connectURL;
    }
    
    /**
     * Get the port the endpoint is currently using.
     * 
     * @return port the endpoint is currently using.
     */
    public int getServerPort() {
        return m_serverPort;
    }
    
    /**
     * Get the socket channel object currently being used.
     * 
     * @return the socket channel object currently being used.
     */
    public SocketChannel getSocketChannel() {
        return m_socketChannel;
    }

    /**
     * Returns this endpoint object's server manager.
     * 
     * @return The endpoint's server manager.
     */
    public IIPCServerManager getServerManager() {
        return m_serverManager;
    }

    /**
     * Sets the socket channel used when sending and receiving data
     * on a client endpoint.
     * 
     * @param socketChannel The socket channel to use on this client endpoint.
     */
    public void setSocketChannel(SocketChannel socketChannel) {
        m_socketChannel = socketChannel;
    }

    /**
     * Create the physical client connection that this endpoint represents.
     * 
     * @param connectURL The URL holding the host and port to connect to
     * 
     * @return the socket channel representing the connection to the server
     * 
     * @throws IPCException
     */
    public SocketChannel initiatePhysicalConnection( 
        String connectURL) throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "initiatePhysicalConnection(" + 
                (connectURL == null ? "null" : connectURL) + ")");
        }

        boolean connected = false;

        try {
            // The URL is stored before parsing, so getConnectURL returns it even if the connection
            // then fails.
            m_connectURL = connectURL;

            m_serverHost = IPCComUtils.getHostFromUrl(m_connectURL);
            // On a client endpoint m_serverPort is overwritten with the remote server's port from
            // connectURL.
            m_serverPort = IPCComUtils.getPortFromUrl(m_connectURL);

            // Create a non-blocking socket channel
            m_socketChannel = SocketChannel.open();
            // Non-blocking mode is set before connect, so connect may return false while the
            // handshake is still pending.
            m_socketChannel.configureBlocking(false);

            // Send a connection request to the server; this method is normally 
            // called when the SocketChannel class is configured for 
            // non-blocking mode.
            InetAddress hostAddress = InetAddress.getByName(m_serverHost);
            connected = m_socketChannel.connect(
                new InetSocketAddress(hostAddress, m_serverPort));

            // Finish the connection. If the connection operation failed
            // this will raise an exception.
            while (!connected) {
                // finishConnect returns false while the connection is pending and throws on
                // failure. The loop spins without sleeping until the connection is up or an
                // exception leaves the method.
                connected = m_socketChannel.finishConnect();
            }

            if (connected) {

                if (getLoggingLevel() >= 3L) {
                    this.doLogMessage(
                        this.getName(), 
                        3L, 
                        "Successfully created physical connection to: " + this.m_connectURL);
                }
                
                if (getLoggingLevel() >= 5L) {
                    this.doLogMessage(
                        this.getName(), 
                        5L, 
                        "Created socket channel object: " + m_socketChannel.toString());
                }

                // A new worker is created for each successful connection and given the selector
                // opened in initializeClientEndPoint.
                m_workerThread = new IPCTcpWorker();
                m_workerThread.startClient(this, m_socketChannel, m_selector);
                m_workerThread.start();

                if (getLoggingLevel() >= 5L) {
                    this.doLogMessage(
                        this.getName(), 
                        5L, 
                        "Started TCP worker thread: " + this.m_workerThread);
                }
            }
            else {
                IPCException ex = new IPCException(-3, FACILITY_NAME, 
                    "Connection to server failed");
                if (2L >= getLoggingLevel()) {
                    doLogException(this.getName(), -1, 2L, ex);
                }
                throw ex;
            }
        }
        catch (Exception e) {
            if (2L >= getLoggingLevel()) {
                doLogException(this.getName(), -1, 2L, e);
            }
            throw new IPCException(-3, FACILITY_NAME, e.getMessage());
        }
        
        return m_socketChannel;
    }
    
    /**
     * This method hands the msg parameter to the worker thread, which
     * writes it out on the supplied socket channel.
     * 
     * @param channel The socket channel that msg is being written on
     * @param msg  The bytes that are to be written out
     * 
     * @return the number of bytes written out. 
     * 
     * @throws IPCException
     */
    public int writeMessage(SocketChannel channel, byte[] msg)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "writeMessage(" + (channel == null ? "null" : channel.toString()) + 
                ", " + (msg == null ? "null" : msg.getClass().toString()) + ")");
        }
        
        // msg must be non-null, because its length is read before anything is handed on.
        int nbytes = msg.length;

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Going to write " + nbytes + " bytes to " + m_connectURL);
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Using socket channel: " + channel);
        }
        
        try {
            // Any exception from the worker, checked or not, surfaces as IPCException code -3.
            m_workerThread.addWriteMsg(channel, msg);
        }
        catch (Exception ioe) {
            if (2L >= getLoggingLevel()) {
                doLogException(this.getName(), -1, 2L, ioe);
            }
            throw new IPCException(-3, FACILITY_NAME, ioe.getMessage());
        }

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Successfully sent " + nbytes + " bytes to " + m_connectURL);
        }

        // The returned count is msg.length as given to addWriteMsg; it is not a count reported by
        // the channel.
        return nbytes;
    }

    /**
     * Get the protocol instance used for this endpoint.
     * 
     * @return the protocol instance used for this endpoint
     */
    public com.galletro.ipccom.IPCComProtocol getProtocol() {
        return m_protocol;
    }

    /**
     * Set the protocol used for this endpoint.
     * 
     * @param protocol The protocol to use for this endpoint
     */
    public void setProtocol(com.galletro.ipccom.IPCComProtocol protocol) {
        m_protocol = protocol;
    }

    /**
     * Remember the association between a server UUID and the socket
     * channel object that it uses for I/O.
     * 
     * @param UUID The uuid of the server object associated with the socket channel
     * @param channel The socket channel that the server is to be associated with
     */
    public void storeSocketChannel(
        String UUID, 
        SocketChannel channel) {
        
        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "storeSocketChannel(" + (UUID == null ? "null" : UUID) + 
                ", " + (channel == null ? "null" : channel.toString()) + ")");
        }

        // Hashtable rejects null keys and values with NullPointerException, so UUID and channel
        // must both be non-null. getUUIDsForChannel holds this same lock while it enumerates, so a
        // put cannot change the table during that scan. A later put under the same UUID replaces
        // the earlier channel.
        synchronized (m_socketChannelObjs) {
            m_socketChannelObjs.put(UUID, channel);
        }
        
        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Stored socket channel object " + 
                (channel == null ? "null" : channel.toString()) + 
                " with UUID " + UUID);
        }
    }
    
    /**
     * Return the associated socket channel object assoicated with the 
     * supplied server UUID string.
     * 
     * @param UUID The uuid of the server object associated with the socket
     * channel
     * 
     * @return The socket channel that the server is associated with, null if 
     * no association exists
     */
    public SocketChannel getSocketChannel(String UUID) {
        
        // A null UUID throws NullPointerException from Hashtable; an unknown UUID returns null.
        synchronized (m_socketChannelObjs) {
            return (SocketChannel) m_socketChannelObjs.get(UUID);
        }
    }
    
    /**
     * Return the all the UUIDs associated with the supplied channel object.
     * 
     * @param channel The socket channel to get the UUID for.
     * 
     * @return The uuid values that is associated with the supplied channel
     * object.  This will be null is no association exists with this channel.
     */
    public String[] getUUIDsForChannel(SocketChannel channel) {
        
        // One channel can be stored under several UUIDs, and all of them are collected. Example:
        // with "a" and "b" both mapped to channel C, the result holds "a" and "b" in Hashtable
        // enumeration order, which is unspecified.
        String[] uuids = new String[0];
        List al = new ArrayList();
        synchronized (m_socketChannelObjs) {
            Enumeration keys = m_socketChannelObjs.keys();
            while (keys.hasMoreElements()) {
                String keyVal = (String) keys.nextElement();
                // Comparison uses equals on the stored channel, so a null argument matches
                // nothing.
                if (m_socketChannelObjs.get(keyVal).equals(channel)) {
                    al.add(keyVal);
                }
            }
        }
        
        // No match returns null rather than an empty array, so callers must check for null.
        if (al.size() > 0) {
            uuids = (String[]) al.toArray(uuids);
        }
        else {
            uuids = null;
        }
        
        return uuids;
    }
    
    /**
     * Remove the entry for the passed in server uuid string
     * 
     * @param UUID The uuid of the server object associated with the socket
     * channel
     * 
     * @return The removed socket channel object from the list
     */
    public SocketChannel removeSocketChannel(String UUID) {
        
        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "removeSocketChannel(" + (UUID == null ? "null" : UUID) + ")");
        }

        synchronized (m_socketChannelObjs) {
            // Returns null when no channel was stored under UUID.
            return (SocketChannel) m_socketChannelObjs.remove(UUID);
        }
    }

    /**
     * Send an abort messegae to the peer located at destURL
     * 
     * @param requestUUID The UUID for the operation that raised the error
     * @param srcURL The source id that is initiating the messages
     * @param destURL The destination id that is going to be the recv ier of the
     * messages
     * @param abortReason The string detailing the abort 
     * 
     * @throws IPCException
     */
    public void sendAbortMsg(
        String requestUUID,
        String srcURL,
        String destURL,
        String abortReason)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendAbortMsg(" + 
                (requestUUID == null ? "null" : requestUUID) + ", " + 
                (srcURL == null ? "null" : srcURL) + ", " + 
                (destURL == null ? "null" : destURL) + ", " + 
                (abortReason == null ? "null" : abortReason) + 
                ")");
        }
        
        // The abort is built with id 35 on a server endpoint and 34 on a client, and is sent on
        // the matching side below.
        IPCComOutputMessage outMsg = 
            createAbortMessage(
                requestUUID,
                srcURL,
                destURL,
                abortReason);
        
        if (m_isServer) {
            sendServerAbortMsg(outMsg);
        } else {
            sendClientAbortMsg(outMsg);
        }
    }

    /**
     * Increment the client reference count.
     * 
     * @return The clients reference count
     */
    public int incrementClientRefCount() {
        synchronized(this) {
            // Returns the count before the increment, while decrementClientRefCount returns the
            // count after the decrement. Example: starting from 0, increment returns 0 and leaves
            // 1; a decrement then returns 0 and leaves 0.
            return m_clientRefCount++;
        }
    }
    
    /**
     * Decrement the client reference count.
     * 
     * @return The clients reference count
     */
    public int decrementClientRefCount() {
        synchronized(this) {
            return --m_clientRefCount;
        }
    }

    /**
     * Get the client reference count.
     * 
     * @return The clients reference count
     */
    public int getClientRefCount() {
        synchronized(this) {
            return m_clientRefCount;
        }
    }
    
    /**
     * This method routes the message to the server/client manager
     * that is being supported by this endpoint.
     * 
     * @param ipccomFacilityName The manager or endpoint that is to be logged
     * @param ipccomErrorLevel The error level
     * @param ipccomMessageDetail The string detailing the message
     */
    public void doLogMessage(
        String ipccomFacilityName,
        long ipccomErrorLevel,
        String ipccomMessageDetail) {

        // Messages are dropped without notice when the manager for this side is not set.
        if (m_isServer) {
            if (m_serverManager != null) {
                m_serverManager.doLogMessage(
                    ipccomFacilityName,
                    ipccomErrorLevel,
                    ipccomMessageDetail);
            }
        } else {
            if (m_clientManager != null) {
                m_clientManager.doLogMessage(
                    ipccomFacilityName,
                    ipccomErrorLevel,
                    ipccomMessageDetail);
            }
        }
    }

    /**
     * This method routes the error to the server/client manager
     * that is being supported by this endpoint.
     * 
     * @param ipccomFacilityName The manager or endpoint that is to be logged
     * @param ipccomErrorCode The error code
     * @param ipccomErrorLevel The error level
     * @param ipccomErrorDetail The string detailing the error
     */
    public void doLogError(
        String ipccomFacilityName,
        long ipccomErrorCode,
        long ipccomErrorLevel,
        String ipccomErrorDetail) {

        if (m_isServer) {
            if (m_serverManager != null) {
                m_serverManager.doLogError(
                    ipccomFacilityName,
                    ipccomErrorCode,
                    ipccomErrorLevel,
                    ipccomErrorDetail);
            }
        } else {
            if (m_clientManager != null) {
                m_clientManager.doLogError(
                    ipccomFacilityName,
                    ipccomErrorCode,
                    ipccomErrorLevel,
                    ipccomErrorDetail);
            }
        }
    }

    /**
     * This method routes the exception to the server/client manager
     * that is being supported by this endpoint.
     * 
     * @param ipccomFacilityName The manager or endpoint that is to be logged
     * @param ipccomErrorCode The error code
     * @param ipccomErrorLevel The error level
     * @param ex The exception to log
     */
    public void doLogException(
        String ipccomFacilityName,
        long ipccomErrorCode,
        long ipccomErrorLevel,
        Exception ex) {

        if (m_isServer) {
            if (m_serverManager != null) {
                m_serverManager.doLogException(
                    ipccomFacilityName,
                    ipccomErrorCode,
                    ipccomErrorLevel,
                    ex);
            }
        } else {
            if (m_clientManager != null) {
                m_clientManager.doLogException(
                    ipccomFacilityName,
                    ipccomErrorCode,
                    ipccomErrorLevel,
                    ex);
            }
        }
    }
    
     /**
      * Return the logging level of the server/client manager, 0 if none
      * is available.
      * 
      * @return the current logging level
      */
     protected long getLoggingLevel() {

         long ll = 0;
         
         try {
             // Any exception from the manager is swallowed and the level stays 0. A failing
             // manager therefore turns logging off instead of failing the caller.
             if (m_isServer) {
                 if (m_serverManager != null) {
                     ll = m_serverManager.getLoggingLevel();
                 }
             } else {
                 if (m_clientManager != null) {
                     ll = m_clientManager.getLoggingLevel();
                 }
             }
         } catch(Exception e) {}

         return ll;
     }

    ////////////////////////////////////////////////////////////////////////////
    /// Protected helpers methods ////
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Sends a connect request to a server.
     * 
     * @param msg The message being sent
     *
     * @throws IPCException 
     */
    protected void sendConnectMsg(IIPCBufferOutputStream msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendConnectMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendClientMsg(msg);
    }
    
    /**
     * Sends a connect request to a server based on the supplied 
     * IPCComOutputMessage.
     * 
     * @param msg The message being sent
     *
     * @throws IPCException 
     */
    protected void sendConnectMsg(IPCComOutputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendConnectMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendClientMsg(msg);
    }
    
    /**
     * Sends a disconnect request to the server.
     * 
     * @param msg the message that is to be sent
     * 
     * @throws IPCException
     */
    protected void sendClientDisconnectMsg(IPCComOutputMessage msg) 
        throws IPCException {
        
        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendClientDisconnectMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendClientMsg(msg);
    }
    
    /**
     * Sends a disconnect request to the client
     * 
     * @param msg the message that is to be sent
     * 
     * @throws IPCException
     */
    protected void sendServerDisconnectMsg(IPCComOutputMessage msg) 
        throws IPCException {
        
        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendClientDisconnectMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendServerMsg(msg);
    }

    /**
     * Sends a abort message to the Client
     * 
     * @param msg the message that is to be sent
     * 
     * @throws IPCException
     */
    protected void sendClientAbortMsg(IPCComOutputMessage msg)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(),
                4L,
                "sendClientAbortMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendClientMsg(msg);
    }

    /**
     * Sends a abort message for a Server
     * 
     * @param msg the message that is to be sent
     * 
     * @throws IPCException
     */
    protected void sendServerAbortMsg(IPCComOutputMessage msg)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(),
                4L,
                "sendServerAbortMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendServerMsg(msg);
    }

    /**
     * Sends a request to a server.
     * 
     * @param msg The message being sent
     *
     * @throws IPCException 
     */
    protected void sendMsg(IIPCBufferOutputStream msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendClientMsg(msg);
    }

    /**
     * Sends a callback message to a client.
     * 
     * @param msg The message being sent
     *
     * @throws IPCException 
     */
    protected void sendCallback(IPCComOutputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendCallback(" + (msg == null ? "null" : msg.toString()) + ")");
        }
        
        sendServerMsg(msg);
    }
    
    /**
     * Send the passed in callback message fragment.
     * 
     * @param msg The callback message fragment being sent
     */
    protected void sendCallbackMsgFragment(IPCComOutputMessage msg) {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendCallbackMsgFragment(" + (msg == null ? "null" : msg.toString()) + ")");
        }

    }

    /**
     * Send the passed in message fragment.
     * 
     * @param msg The message fragment being sent
     */
    protected void sendMsgFragment(IPCComOutputMessage msg) {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendMsgFragment(" + (msg == null ? "null" : msg.toString()) + ")");
        }

    }

    /**
     * Sends a connect reply from the server manager back
     * to the client.
     * 
     * @param msg The message being sent
     *
     * @throws IPCException 
     */
    protected void sendConnectRsp(IPCComOutputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendConnectRsp(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendServerMsg(msg);
    }
    
    /**
     * Sends a connect reply from the server manager back
     * to the client.
     * 
     * @param msg The message being sent
     *
     * @throws IPCException 
     */
    protected void sendConnectRspOLD(IIPCBufferOutputStream msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendConnectRspOLD(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendServerMsg(msg);
    }

    /**
     * Sends a disconnect reply from the server manager back
     * to the client.
     * 
     * @param msg The message being sent
     *
     * @throws IPCException 
     */
    protected void sendDisconnectRsp(IPCComOutputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendDisconnectRsp(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendServerMsg(msg);
        // The channel entry is removed only after the reply has been handed to sendServerMsg. That
        // method finds the channel through the message's IDs, so removing the entry first would
        // leave no channel for the reply.
        removeSocketChannel(msg.destinationID());
    }

    /**
     * Sends a disconnect reply from the client manager back
     * to the server.
     * 
     * @param msg The message being sent
     *
     * @throws IPCException 
     */
    protected void sendClientDisconnectRsp(IPCComOutputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendClientDisconnectRsp(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendClientMsg(msg);
    }
    
    /**
     * Sends a message reply from the server manager back
     * to the client.
     * 
     * @param msg The message being sent
     *
     * @throws IPCException 
     */
    protected void sendMsgRsp(IPCComOutputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendMsgRsp(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendServerMsg(msg);
    }
    
    /**
     * Send the passed in message reply fragment.
     * 
     * @param msg The message reply fragment being sent
     */
    protected void sendMsgFragmentRsp(IPCComOutputMessage msg) {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendMsgFragmentRsp(" + (msg == null ? "null" : msg.toString()) + ")");
        }

    }

    /**
     * Sends a callback reply from the client manager back
     * to the server.
     * 
     * @param msg The message being sent
     *
     * @throws IPCException 
     */
    protected void sendCallbackRsp(IPCComOutputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendCallbackRsp(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        sendClientMsg(msg);
    }
    
    /**
     * Send the passed in callback reply fragment.
     * 
     * @param msg The callback reply fragment being sent
     */
    protected void sendCallbackRspFragment(IPCComOutputMessage msg) {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendCallbackRspFragment(" + (msg == null ? "null" : msg.toString()) + ")");
        }

    }

    /**
     * Handles a connect request for this particular server manager
     * 
     * @param msg The message being recevied
     *
     * @throws IPCException 
     */
    protected void handleConnectMsg(IPCComInputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleConnectMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        // On an incoming connect the roles flip for the reply. The sender becomes destURL, the ID
        // this request was addressed to becomes srcURL, and the service name is taken from srcURL.
        String requestID = msg.messageNumber();
        String destURL = msg.senderID();
        String srcURL = msg.destinationID();
        String service = IPCComUtils.getService(srcURL);
        
        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Handling a connect message from: " + srcURL);
        }
        
        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Connect request ID: " + requestID);
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Connect destinationURL: " + destURL);
        }
        
        // Needs a server endpoint, because m_serverManager is null on client endpoints.
        IIPCServer server = m_serverManager.newServerService(
            service, 
            this, 
            destURL, 
            requestID, 
            null);

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Created server instance of type: " + server.getClass().toString());
        }

        // handle properties first before executing connect ...
        IPCConnectInputMessage connMsg = new IPCConnectInputMessage();
        // The buffer must be an IPCBufferInputStream. Any other type fails this cast with
        // ClassCastException, which executeEvents does not catch.
        connMsg.readFrom((IPCBufferInputStream) msg.getBufferInputStream());
        IIPCProperties clientProps = connMsg.clientCapabilities;
        server.setClientProperties(clientProps);

        // The event carries no data; the client properties reach the server only through
        // setClientProperties above.
        IPCComEvent event = 
            new IPCComEvent(
                1,
                requestID,
                server.getHandlerThread().threadUUID(),
                (IPCComPeer) server,
                null);
        
        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Posting connect message to handler: " + 
                (server.getHandlerThread() == null ? "null" : server.getHandlerThread().toString()));
        }
        
        server.getHandlerThread().postEvent(event);
    }

    /**
     * Handles a disconnect request
     * 
     * @param msg The message being recevied
     *
     * @throws IPCException 
     */
    protected void handleDisconnectMsg(IPCComInputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleDisconnectMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }
        
        // A disconnect arriving on a server endpoint came from a client, and one arriving on a
        // client endpoint came from a server.
        if (m_isServer) {
            handleClientDisconnectMsg(msg);
        } else {
            handleServerDisconnectMsg(msg);
        }
    }
    
    /**
     * Handles a disconnect request
     * 
     * @param msg The message being recevied
     *
     * @throws IPCException 
     */
    protected void handleServerDisconnectMsg(IPCComInputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleServerDisconnectMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        String requestID = msg.messageNumber();
        String srcId = msg.senderID();
        String destId = msg.destinationID();
        IIPCClient client = null;
        
        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Handling a server disconnect message from: " + srcId);
        }
        
        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Disconnect request ID: " + requestID);
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Disonnect destinationURL: " + destId);
        }
        
        try {
            // The client is looked up by the message's destination ID. The lookup must yield a
            // client, because the event below needs its handler thread.
            client = m_clientManager.lookupClientByID( destId );
        }
        catch(IPCException ipce) {
            if (2L >= getLoggingLevel()) {
                doLogException(this.getName(), -1, 2L, ipce);
            }
            throw ipce;
        }
        
        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Disconnect message received for client: " + 
                (client == null ? "null" : client.toString()));
        }

        IPCComEvent event = 
            new IPCComEvent(
                3,
                requestID,
                client.getHandlerThread().threadUUID(),
                (IPCComPeer) client,
                msg);

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Posting disconnect message to handler: " + 
                (client.getHandlerThread() == null ? "null" : client.getHandlerThread().toString()));
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Passing server instane: " + 
                (client == null ? "null" : client.toString()));
        }

        client.getHandlerThread().postEvent(event);
    }
    
    /**
     * Handles a disconnect request
     * 
     * @param msg The message being recevied
     *
     * @throws IPCException 
     */
    protected void handleClientDisconnectMsg(IPCComInputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleClientDisconnectMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        String requestID = msg.messageNumber();
        String srcId = msg.senderID();
        String destURL = msg.destinationID();
        IIPCServer server = null;
        
        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Handling a client disconnect message from: " + srcId);
        }
        
        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Disconnect request ID: " + requestID);
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Disonnect destinationURL: " + destURL);
        }
        
        try {
            // The server object is looked up by sender ID, whereas client-side handlers use the
            // destination ID.
            server = m_serverManager.lookupServerByID( srcId );
        }
        catch(IPCException ipce) {
            if (2L >= getLoggingLevel()) {
                doLogException(this.getName(), -1, 2L, ipce);
            }
            throw ipce;
        }
        
        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Disconnect message received for server: " + 
                (server == null ? "null" : server.toString()));
        }

        IPCComEvent event = 
            new IPCComEvent(
                3,
                requestID,
                server.getHandlerThread().threadUUID(),
                (IPCComPeer) server,
                msg);

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Posting disconnect message to handler: " + 
                (server.getHandlerThread() == null ? "null" : server.getHandlerThread().toString()));
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Passing server instane: " + 
                (server == null ? "null" : server.toString()));
        }

        server.getHandlerThread().postEvent(event);
    }
    
    /**
     * Handles an abort message from the server
     * 
     * @param msg The message being recevied
     *
     * @throws IPCException 
     */
    protected void handleServerAbortMsg(IPCComInputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleServerDisconnectMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        String requestID = msg.messageNumber();
        String srcId = msg.senderID();
        String destId = msg.destinationID();
        IIPCClient client = null;

        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Handling a server abort message from: " + srcId);
        }

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Abort request ID: " + requestID);
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Abort destinationURL: " + destId);
        }

        try {
            client = m_clientManager.lookupClientByID( destId );
        }
        catch(IPCException ipce) {
            if (2L >= getLoggingLevel()) {
                doLogException(this.getName(), -1, 2L, ipce);
            }
            throw ipce;
        }

        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Abort message received for client: " + 
                (client == null ? "null" : client.toString()));
        }

        // A caller blocked on a synchronous request receives the abort first; only then does the
        // client's handler get event 36.
        handleAbortedSyncRequest((IPCComPeer) client, msg);
        
        IPCComEvent event = 
            new IPCComEvent(
                36,
                requestID,
                client.getHandlerThread().threadUUID(),
                (IPCComPeer) client,
                msg);

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Posting disconnect message to handler: " + 
                (client.getHandlerThread() == null ? "null" : client.getHandlerThread().toString()));
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Passing server instane: " + 
                (client == null ? "null" : client.toString()));
        }

        client.getHandlerThread().postEvent(event);
    }
    
    /**
     * Handles an abort message from a client
     * 
     * @param msg The message being recevied
     *
     * @throws IPCException 
     */
    protected void handleClientAbortMsg(IPCComInputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleClientAbortMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        String requestID = msg.messageNumber();
        String srcId = msg.senderID();
        String destURL = msg.destinationID();
        IIPCServer server = null;

        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Handling a client abort message from: " + srcId);
        }

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Abort request ID: " + requestID);
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Abort destinationURL: " + destURL);
        }

        try {
            server = m_serverManager.lookupServerByID( srcId );
        }
        catch(IPCException ipce) {
            if (2L >= getLoggingLevel()) {
                doLogException(this.getName(), -1, 2L, ipce);
            }
            throw ipce;
        }

        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Disconnect message received for server: " + 
                (server == null ? "null" : server.toString()));
        }

        // Same order on the server side: the waiting sync request is released before event 37 is
        // posted.
        handleAbortedSyncRequest((IPCComPeer) server, msg);

        IPCComEvent event = 
            new IPCComEvent(
                37,
                requestID,
                server.getHandlerThread().threadUUID(),
                (IPCComPeer) server,
                msg);

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Posting abort message to handler: " + 
                (server.getHandlerThread() == null ? "null" : server.getHandlerThread().toString()));
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Passing server instane: " + 
                (server == null ? "null" : server.toString()));
        }

        server.getHandlerThread().postEvent(event);
    }

    /**
     * Handles a message request for this particular server manager
     * 
     * @param msg The message being recevied
     *
     * @throws IPCException 
     */
    protected void handleMsg(IPCComInputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        String requestID = msg.messageNumber();
        String srcId = msg.senderID();
        String destURL = msg.destinationID();
        IIPCServer server = null;
        
        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Handling a client message from: " + srcId);
        }
        
        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Message request ID: " + requestID);
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Message destinationURL: " + destURL);
        }
        
        try {
            // Looked up by sender ID, as in the other server-side handlers.
            server = m_serverManager.lookupServerByID( srcId );
        }
        catch(IPCException ipce) {
            if (2L >= getLoggingLevel()) {
                doLogException(this.getName(), -1, 2L, ipce);
            }
            throw ipce;
        }
        
        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Message received for server: " + 
                (server == null ? "null" : server.toString()));
        }

        IPCComEvent event = 
            new IPCComEvent(
                5,
                requestID,
                server.getHandlerThread().threadUUID(),
                (IPCComPeer) server,
                msg);

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Posting message to handler: " + 
                (server.getHandlerThread() == null ? "null" : server.getHandlerThread().toString()));
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Passing server instane: " + 
                (server == null ? "null" : server.toString()));
        }

        server.getHandlerThread().postEvent(event);
    }

    /**
     * Handles a callback request for this particular client manager
     * 
     * @param msg The message being recevied
     *
     * @throws IPCException 
     */
    protected void handleCallback(IIPCInputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleCallback(" + (msg == null ? "null" : msg.toString()) + ")");
        }
        
        String requestID = msg.messageNumber();
        String srcId = msg.senderID();
        String destID = msg.destinationID();
        IIPCClient client = null;
        
        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Handling a server callback message from: " + srcId);
        }
        
        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Message request ID: " + requestID);
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Message destinationURL: " + destID);
        }
        
        // A lookup failure here propagates without being logged, unlike the other handlers.
        client = m_clientManager.lookupClientByID( destID );
        
        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Callback message received for client: " + 
                (client == null ? "null" : client.toString()));
        }

        IPCComEvent event = 
            new IPCComEvent(
                9,
                requestID,
                client.getHandlerThread().threadUUID(),
                (IPCComPeer) client,
                msg);

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Posting callback message to handler: " + 
                (client.getHandlerThread() == null ? "null" : client.getHandlerThread().toString()));
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Passing client instane: " + 
                (client == null ? "null" : client.toString()));
        }

        client.getHandlerThread().postEvent(event);
    }

    /**
     * Handles a callback message fragment for this particular client manager
     * 
     * @param msg The message fragment being recevied
     */
    protected void handleCallbackMsgFragment(IPCComInputMessage msg) {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleCallbackMsgFragment(" + (msg == null ? "null" : msg.toString()) + ")");
        }
        
    }

    /**
     * Handles a message fragment for this particular client manager
     * 
     * @param msg The message fragment being recevied
     */
    protected void handleMsgFragment(IIPCBufferInputStream msg) {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleMsgFragment(" + (msg == null ? "null" : msg.toString()) + ")");
        }
        
    }

    /**
     * Handles a connect response that is in response to
     * to a connect request for this particular client manager
     * 
     * @param msg The message being recevied
     *
     * @throws IPCException 
     */
    protected void handleConnectRsp(IPCComInputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleConnectRsp(" + (msg == null ? "null" : msg.toString()) + ")");
        }
        
        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Posting connect response to sync queue");
        }
        
        // Posted without an isSyncResponse check. postSyncResponse must find a queue for this
        // message number, or synchronizing on it throws.
        postSyncResponse(msg, true);
    }

    /**
     * Handles a disconnect response that is in response to
     * to a disconnect request for this particular client manager
     * 
     * @param msg The message being recevied
     *
     * @throws IPCException 
     */
    protected void handleDisconnectRsp(IPCComInputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleDisconnectRsp(" + (msg == null ? "null" : msg.toString()) + ")");
        }
        
        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Posting disconnect response to sync queue");
        }
        
        // The flag selects the manager: a client endpoint checks the client manager's pending
        // requests, a server endpoint the server manager's. A disconnect response with no pending
        // request is dropped.
        if (isSyncResponse(msg.messageNumber(), !m_isServer)) {
            postSyncResponse(msg, !m_isServer);
        }
    }

    /**
     * Handles a message response that is in response to
     * to a message request for this particular client manager
     * 
     * @param msg The message being recevied
     *
     * @throws IPCException 
     */
    protected void handleMsgRsp(IPCComInputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleMsgRsp(" + (msg == null ? "null" : msg.toString()) + ")");
        }
        
        String requestID = msg.messageNumber();
        
        // A response some caller is waiting on synchronously goes to that caller's queue. Any
        // other response is posted to the client's handler as event 18.
        if (isSyncResponse(requestID, true)) {
            if (getLoggingLevel() >= 5L) {
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Posting message response to sync queue");
            }
            
            postSyncResponse(msg, true);
        } else {
            String destID = msg.destinationID();
            String id = msg.senderID();
            
            if (getLoggingLevel() >= 3L) {
                this.doLogMessage(
                    this.getName(), 
                    3L, 
                    "Handling a message response from: " + id);
            }
            
            if (getLoggingLevel() >= 5L) {
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Response request ID: " + requestID);
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Response destinationURL: " + destID);
            }
            
            // The target client is the one named by the destination ID.
            IIPCClient client = m_clientManager.lookupClientByID( destID );

            if (getLoggingLevel() >= 3L) {
                this.doLogMessage(
                    this.getName(), 
                    3L, 
                    "Message response recieved for client: " + 
                    (client == null ? "null" : client.toString()));
            }

            IPCComEvent event = 
                new IPCComEvent(
                    18,
                    requestID,
                    client.getHandlerThread().threadUUID(),
                    (IPCComPeer) client,
                    msg);

            if (getLoggingLevel() >= 5L) {
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Posting message to handler: " + 
                    (client.getHandlerThread() == null ? "null" : client.getHandlerThread().toString()));
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Passing client instane: " + 
                    (client == null ? "null" : client.toString()));
            }

            client.getHandlerThread().postEvent(event);
        }
    }
    
    /**
     * Handles a message reply fragment for this particular client manager
     * 
     * @param msg The message reply fragment being recevied
     */
    protected void handleMsgFragmentRsp(IPCComInputMessage msg) {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleMsgFragmentRsp(" + (msg == null ? "null" : msg.toString()) + ")");
        }
        
    }

    /**
     * Handles a callback response that is in response to
     * to a callback request for this particular server manager
     * 
     * @param msg The message being recevied
     *
     * @throws IPCException 
     */
    protected void handleCallbackRsp(IPCComInputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleCallbackRsp(" + (msg == null ? "null" : msg.toString()) + ")");
        }
        
        String requestID = msg.messageNumber();
        String destID = msg.destinationID();

        // Callback responses are matched against the server manager's pending requests.
        if (isSyncResponse(requestID, false)) {
            if (getLoggingLevel() >= 5L) {
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Posting callback response to sync queue");
            }
            
            postSyncResponse(msg, false);
        } else {
            String srcID = msg.senderID();
            
            if (getLoggingLevel() >= 3L) {
                this.doLogMessage(
                    this.getName(), 
                    3L, 
                    "Handling a callback response from: " + srcID);
            }
            
            if (getLoggingLevel() >= 5L) {
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Response request ID: " + requestID);
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Response destinationURL: " + destID);
            }
            
            IIPCServer server = null;

            try {
                // Looked up by destination ID first and, if that throws, by sender ID. An
                // exception from the second lookup propagates.
                server = m_serverManager.lookupServerByID(destID);
            } catch(IPCException e) {
                server = m_serverManager.lookupServerByID(srcID);
            }

            IPCComEvent event = 
                new IPCComEvent(
                    22,
                    requestID,
                    server.getHandlerThread().threadUUID(),
                    (IPCComPeer) server,
                    msg);

            if (getLoggingLevel() >= 5L) {
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Posting message to handler: " + 
                    (server.getHandlerThread() == null ? "null" : server.getHandlerThread().toString()));
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Passing server instane: " + 
                    (server == null ? "null" : server.toString()));
            }

            server.getHandlerThread().postEvent(event);
        }
    }
    
    /**
     * Handles a callback response fragment for this particular client manager
     * 
     * @param msg The callback response fragment being recevied
     */
    protected void handleCallbackRspFragment(IPCComInputMessage msg) {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleCallbackRspFragment(" + (msg == null ? "null" : msg.toString()) + ")");
        }

    }
    
    /**
     * When a client closes it connection to the server regardless of how this happens
     * (crash/normal closure, methods informs the relevant server object to abort
     * any pending callback request the client might be waiting for or if client disconnected,
     * then tidy up.
     *
     * @param channel The channel that had the status checked on
     *
     * @throws IPCException 
     */
    protected void handleClientConnectionClosed(SocketChannel channel) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleClientConnectionClosed()");
        }

        // Every server UUID stored for the closed channel is notified. Their entries stay in the
        // table afterwards.
        String[] serverUUIDs = getUUIDsForChannel( channel );

        // Nothing was stored for this channel, so no server is affected.
        if (serverUUIDs == null || serverUUIDs.length <= 0 ) {
            return;
        }

        for( int i = 0; i < serverUUIDs.length; i++ ) {
            IIPCServer server = m_serverManager.lookupServerByID( serverUUIDs[i] );
            if (server == null) {
                continue;
            }

            // An exception here, such as a peer with no sync wait list, leaves the method. Servers
            // later in the array then get no event.
            handleAbortedSyncRequest( (IPCComPeer) server, "Connection closed by peer" );

            // The event has no request ID; its data is the reason text, not a message object.
            IPCComEvent event =
                    new IPCComEvent(
                            25,
                            null,
                            server.getHandlerThread().threadUUID(),
                            (IPCComPeer) server,
                            "Connection closed by peer");

            if (getLoggingLevel() >= 5L) {
                this.doLogMessage(
                        this.getName(),
                        5L,
                        "Posting abort message to handler: " +
                        (server.getHandlerThread() == null ? "null" : server.getHandlerThread().toString()));
            }

            server.getHandlerThread().postEvent(event);
        }

        return;
    }

    /**
     * When a server closes it connection from the client regardless of how this happens
     * (crash/normal closure, listeners take note of the status and issue the appropriate
     * error back
     *
     * @param channel The channel the was found to have closed
     *
     * @throws IPCException
     */
    protected void handleServerConnectionClosed(SocketChannel channel)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                    this.getName(),
                    4L,
                    "handleServerConnectionClosed()");
        }

        // All clients registered with this endpoint are notified. Each one has its oldest sync
        // wait released before its event is posted.
        IIPCClient[] clients = m_clientManager.getClientsForEndpoint(this);
        if (clients == null || clients.length <= 0 ) {
            return;
        }

        for(int i = 0; i < clients.length; i++) {
            IIPCClient client = clients[i];
            if (client == null) {
                continue;
            }

            // As on the server side, an exception here ends the loop, and clients later in the
            // array get no event.
            this.handleAbortedSyncRequest((IPCComPeer) client, "Connection closed by peer");

            IPCComEvent event =
                    new IPCComEvent(
                            26,
                            null,
                            client.getHandlerThread().threadUUID(),
                            (IPCComPeer) client,
                            "Connection closed by peer");

            if (getLoggingLevel() >= 5L) {
                this.doLogMessage(
                        this.getName(),
                        5L,
                        "Posting abort message to handler: " +
                        (client.getHandlerThread() == null ? "null" : client.getHandlerThread().toString()));
            }

            client.getHandlerThread().postEvent(event);
        }

        return;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// IPCComThread methods ////
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Dispatches the queued event to the matching send or handle method.
     * Events whose handling fails are passed to handleFailedEvent; an
     * unknown event id raises an IPCException.
     * 
     * @param event The item on the queue describing what to do
     * @throws IPCException An error condition which must be handled
     *
     */ 
    protected void executeEvents(IIPCComEvent event) throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "executeEvents(" + (event == null ? "null" : event.toString()) + ")");
        }
        
        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Executing event with id: " + 
                (event == null ? "Improper event" : Integer.toString(event.eventId())));
        }

        // Track improper events
        boolean invalidEvent = false;

        try {
            // event must be non-null. Ids 16 and 32 share one handler; 27, 28 and any id outside 1
            // to 37 set invalidEvent. Each cast must match the event's data, and a
            // ClassCastException is not caught here.
            switch(event.eventId()) {
                case 1:
                    sendConnectMsg((IPCComOutputMessage)event.eventData());
                    break;
                case 2:
                    sendConnectRsp((IPCComOutputMessage)event.eventData());
                    break;
                case 3:
                    sendClientDisconnectMsg((IPCComOutputMessage)event.eventData());
                    break;
                case 4:
                    sendDisconnectRsp((IPCComOutputMessage)event.eventData());
                    break;
                case 5:
                    sendMsg((IIPCBufferOutputStream)event.eventData());
                    break;
                case 6:
                    sendMsgRsp((IPCComOutputMessage)event.eventData());
                    break;
                case 7:
                    sendMsgFragment((IPCComOutputMessage)event.eventData());
                    break;
                case 8:
                    sendMsgFragmentRsp((IPCComOutputMessage)event.eventData());
                    break;
                case 9:
                    sendCallback((IPCComOutputMessage)event.eventData());
                    break;
                case 10:
                    sendCallbackRsp((IPCComOutputMessage)event.eventData());
                    break;
                case 11:
                    sendCallbackMsgFragment((IPCComOutputMessage)event.eventData());
                    break;
                case 12:
                    sendCallbackRspFragment((IPCComOutputMessage)event.eventData());
                    break;
                case 13:
                    handleConnectMsg((IPCComInputMessage)event.eventData());
                    break;
                case 14:
                    handleConnectRsp((IPCComInputMessage)event.eventData());
                    break;
                case 15:
                    handleClientDisconnectMsg((IPCComInputMessage)event.eventData());
                    break;
                case 16:
                case 32:
                    handleDisconnectRsp((IPCComInputMessage)event.eventData());
                    break;
                case 17:
                    handleMsg((IPCComInputMessage)event.eventData());
                    break;
                case 18:
                    handleMsgRsp((IPCComInputMessage)event.eventData());
                    break;
                case 19:
                    handleMsgFragment((IIPCBufferInputStream)event.eventData());
                    break;
                case 20:
                    handleMsgFragmentRsp((IPCComInputMessage)event.eventData());
                    break;
                case 21:
                    handleCallback((IPCComInputMessage)event.eventData());
                    break;
                case 22:
                    handleCallbackRsp((IPCComInputMessage)event.eventData());
                    break;
                case 23:
                    handleCallbackMsgFragment((IPCComInputMessage)event.eventData());
                    break;
                case 24:
                    handleCallbackRspFragment((IPCComInputMessage)event.eventData());
                    break;
                case 25:
                    handleClientConnectionClosed((SocketChannel)event.eventData());
                    break;
                case 26:
                    handleServerConnectionClosed((SocketChannel)event.eventData());
                    break;
                case 29:
                    sendServerDisconnectMsg((IPCComOutputMessage)event.eventData());
                    break;
                case 30:
                    handleServerDisconnectMsg((IPCComInputMessage)event.eventData());
                    break;
                case 31:
                    sendClientDisconnectRsp((IPCComOutputMessage)event.eventData());
                    break;
                case 33:
                    stopEndpoint();
                    break;
                case 34:
                    sendClientAbortMsg((IPCComOutputMessage)event.eventData());
                    break;
                case 35:
                    sendServerAbortMsg((IPCComOutputMessage)event.eventData());
                    break;
                case 36:
                    handleClientAbortMsg((IPCComInputMessage)event.eventData());
                    break;
                case 37:
                    handleServerAbortMsg((IPCComInputMessage)event.eventData());
                    break;
                default:
                    invalidEvent = true;
           }
        }
        catch (IPCException ipce) {
            // Only an IPCException from a handler leads to handleFailedEvent; any other exception
            // leaves this method.
            handleFailedEvent(event, ipce);
        }
        
        // Raised after the try, so an unknown id is reported to the caller and is never passed to
        // handleFailedEvent.
        if (invalidEvent) {
            IPCException ex = new IPCException(
                -100, FACILITY_NAME, "Improper event received");
            if (2L >= getLoggingLevel()) {
                doLogException(this.getName(), -1, 2L, ex);
            }
            throw ex;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// Object methods ////
    ////////////////////////////////////////////////////////////////////////////

    /**
     * finalize should only be called by the Java Virtual Machine.
     * Closes the selectable channel and the selector.
     * 
     */
    protected void finalize() throws Throwable {
        
        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "finalize()");
        }
        
        // The superclass finalizer runs first. An IOException from either close is thrown out of
        // finalize, and the finalizer thread ignores it.
        super.finalize();
        if (m_selectableChannel != null) {
            m_selectableChannel.close();
        }
        if (m_selector != null) {
            m_selector.close();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// Protected methods ////
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Send the msg just over the connection to the port.
     * 
     * @param sock The client socket that the message is to be written on
     * @param msg The message that is going to be sent
     * 
     * @throws IPCException
     */
    protected void write(Socket sock, byte[] msg) 
        throws IPCException {
 
        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "write(" + (sock == null ? "null" : sock.toString()) + 
                ", " + (msg == null ? "null" : msg.toString()) + ")");
        }

        BufferedOutputStream output = null;
        
        try {
            if (getLoggingLevel() >= 5L) {
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Writing message of length: " + msg.length + " on socket: " + sock.toString());
            }
            
            // Closing this stream in finally also closes the socket's output stream, and
            // Socket.getOutputStream states that this closes the socket. Each call therefore uses
            // up the socket it is given.
            output = new BufferedOutputStream( sock.getOutputStream() );
            output.write(msg);
            output.flush();
        }
        catch(IOException ioe) {
            if (2L >= getLoggingLevel()) {
                doLogException(this.getName(), -1, 2L, ioe);
            }
            throw new IPCException(-100, FACILITY_NAME, ioe.getMessage());
        }
        finally {
            // A failure while closing is ignored, so an IPCException from the write is not
            // replaced.
            try{ if (output != null) output.close(); } catch( IOException e) {}
        }
    }

    /**
     * Dummy recv method
     */
    protected void recvMsg(Object msgData) {
        
        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "recvMsg(" + (msgData == null ? "null" : msgData.toString()) + ")");
        }
    }

    /**
     * Handle any aborted request.
     * 
     * @param failedEvent The event that failed
     * @param failureException The exception that was raised from the failedEvent
     */
    protected void handleFailedEvent(
        IIPCComEvent failedEvent,
        IPCException failureException) {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "handleFailedEvent(" + 
                ( failedEvent == null ? "null" : 
                    failedEvent.toString() + ", " +
                    (failureException == null ? "null" : 
                        failureException.toString()) + ")" ));
        }

        // If the requested operation was an abort message, then don't
        // send any aborts because this is pointless
        if (failedEvent.eventId() != 34 && 
            failedEvent.eventId() != 35 &&
            failedEvent.eventId() != 36 && 
            failedEvent.eventId() != 37) {

            try {
                // Reached only for events other than the abort sends and handlers 34 to 37, so a
                // failed abort never starts another abort. The event data must be an IPCMessage.
                // The abort goes back the way the failed message came: its destination becomes the
                // source and its sender the destination. Example: a failed message from "c1" to
                // "s1" gives an abort from "s1" to "c1" with the same message number.
                IPCMessage msg = (IPCMessage) failedEvent.eventData();
                sendAbortMsg(
                    msg.messageNumber(),
                    msg.destinationID(),
                    msg.senderID(),
                    failureException.getMessage());
            } catch(IPCException e) {
                // Logged at level 3 and dropped; the original failure is not rethrown.
                if (this.getLoggingLevel() >= 3L) {
                    this.doLogException(
                        this.getName(),
                        -1,
                        3L,
                        e);
                }
                // Do nothing, there is no point in handling we cant send a msg back to
                // the client
            }
        }
    }

    /**
     * Creates the abort message to send to a peer.
     * 
     * @param requestUUID The UUID for the operation that raised the error
     * @param srcURL The source id that is initiating the messages
     * @param destURL The destination id that is going to be the recv ier of the
     * messages
     * @param abortReason The string detailing the abort 
     * 
     * @return The abort message to send to the peer
     */
    protected IPCComOutputMessage createAbortMessage(
        String requestUUID,
        String srcURL,
        String destURL,
        String abortReason) {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "createDisconnectMessage(" + 
                (requestUUID == null ? "null" : requestUUID) + ")");
        }

        IPCAbortOutputMessage msg = 
            new IPCAbortOutputMessage(
                srcURL, 
                destURL, 
                (byte) 0, 
                false, 
                requestUUID);
        
        // The reason travels in m_abortDetails, which is set here rather than through the
        // constructor.
        msg.m_abortDetails = abortReason;
        IPCComOutputMessage oObj = new IPCComOutputMessage();
        // 35 on a server endpoint and 34 on a client, the same ids executeEvents maps to
        // sendServerAbortMsg and sendClientAbortMsg.
        oObj.initComOutputMessage(
            (m_isServer ? 35 : 34), 
            0, 
            0, 
            msg);
        
        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Created disconnect message with request id: " + (requestUUID == null ? "null" : requestUUID));
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Destination URL: " + (destURL == null ? "null" : destURL));
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Source URL: " + (srcURL == null ? "null" : srcURL));
        }

        return oObj;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// Private methods ////
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Post the response to the endpoints response queue.  A response queue
     * exist for each peer that is currently being monitored by this endpoint.
     * The container for these queues exist in either the server or the client
     * manager depending on the isClient flag.
     * 
     * This method extracts the correct queue, appends the message to it and
     * notifies the waiting thread.
     *
     * @param msg The message that is to posed to the queue
     * @param isClient Boolean value indicating wheter responses are heading
     * towards a client.
     * 
     * @throws IPCException
     */
    private void postSyncResponse(IPCComInputMessage msg, boolean isClient)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "postSyncResponse(" + 
                (msg == null ? "null" : msg.toString()) + ", " + 
                (isClient) + ")");
        }

        String rqstID = msg.messageNumber();
        LinkedList queue = null;
        
        if (isClient) {
            queue = m_clientManager.removeSyncRequest(rqstID);
         
            if (getLoggingLevel() >= 5L) {
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Posting sync message (request id: " + rqstID + ") " + 
                    "to client queue: " + (queue == null ? "null" : queue.toString()));
            }
        } else {
            queue = m_serverManager.removeSyncRequest(rqstID);
         
            if (getLoggingLevel() >= 5L) {
                this.doLogMessage(
                    this.getName(), 
                    5L, 
                    "Posting sync message (request id: " + rqstID + ") " + 
                    "to client queue: " + (queue == null ? "null" : queue.toString()));
            }
        }
        
        // queue must be non-null, since synchronizing on null throws NullPointerException. add and
        // notify run under the queue's own lock, which notify requires, and one waiting thread is
        // woken.
        synchronized (queue) {
            queue.add(msg);
            queue.notify();
        }
    }
    
    /**
     * Check's to see whether or not the request/callback response that was
     * received represents an operation that this endpoint scheduled and 
     * is currently waiting on.
     * 
     * @param rqstID The request id
     * @param isClient Boolean value indicating whether a callback response or
     * a request response is being checked
     * 
     * @return Will return true if the request represented an operation
     * that the endpoint scheduled, false if not
     * 
     * @throws IPCException 
     */
    private boolean isSyncResponse(String rqstID, boolean isClient)
        throws IPCException {
        
        // true checks the client manager's pending requests, false the server manager's.
        if (isClient) {
            return m_clientManager.hasSyncRequest(rqstID);
        }
        
        return m_serverManager.hasSyncRequest(rqstID);
    }

    /**
     * Handle the abort request.
     * 
     * @param peer The peer to handle the abort for
     * @param msg The message holding the abort details
     * 
     * @throws IPCException
     */
    private void handleAbortedSyncRequest(IPCComPeer peer, IPCComInputMessage msg)
        throws IPCException {

        // Convert the message into an abort message
        IPCAbortInputMessage abortMsg = new IPCAbortInputMessage();
        // msg's buffer must be an IPCBufferInputStream holding an abort message, or the cast or
        // read fails.
        abortMsg.readFrom((IPCBufferInputStream) msg.getBufferInputStream() );
        handleAbortedSyncRequest(peer, abortMsg.m_abortDetails);
    }

    /**
     * Handle the abort request.
     * 
     * @param peer The peer to handle the abort for
     * @param abortDetail The reason for the abort
     * 
     * @throws IPCException
     */
    private void handleAbortedSyncRequest(IPCComPeer peer, String abortDetail)
        throws IPCException {

        // Extract the entry off the peer sync queue
        if (peer.m_syncWaitList == null) {
            // A peer without a wait list is an error, and this exception propagates to the caller.
            IPCException ex = new IPCException(
                2, FACILITY_NAME, "Error: sync wait queue is null");

            if (getLoggingLevel() >= 3L) {
                this.doLogException(
                    this.getName(),
                    -1,
                    3L,
                    ex);
            }

            throw ex;
        }

        // Only get the first entry, there should only be one operation
        // waiting for a response at a time, however this might need to 
        // change.  For now the logic is just get the oldest operation
        // creating a response message indicating operation abort 
        // and append to the queue
        if (peer.m_syncWaitList.size() > 0) {
            LinkedList queue = 
                (LinkedList) peer.m_syncWaitList.get(0);
            
            // The waiter receives an IPCExceptionInputMessage carrying this exception in place of
            // a response. With an empty wait list nothing is posted.
            IPCException ipce = 
                new IPCException(-109, FACILITY_NAME, abortDetail);

            if (queue != null) {

                synchronized (queue) {
                    queue.add(new IPCExceptionInputMessage(ipce));
                    queue.notify();
                }
            }
        }
    }
    
    /**
     * Send the message represented by the passed in object to the 
     * server.
     * 
     * @param msg The message to send to the server
     * 
     * @throws IPCException 
     */
    private void sendClientMsg(IIPCBufferOutputStream msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendClientMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        // Client sends always use m_socketChannel. It is set by initiatePhysicalConnection or
        // setSocketChannel and is null before either runs.
        writeMessage(m_socketChannel, msg.toByteArray());
    }

    /**
     * Send the IPCComOutputMessage msg formatted as a byte array onto 
     * the socket channel contained byt this object.
     * 
     * @param msg IPCComOutputMessage object containing the message
     * 
     * @throws IPCException 
     */
    private void sendClientMsg(IPCComOutputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendClientMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }
        
        if (getLoggingLevel() >= 3L) {
            this.doLogMessage(
                this.getName(), 
                3L, 
                "Sending client message of type: " + 
                IPCComEvent.getEventName(msg.messageID()) + 
                " to destination: " + msg.destinationID());
        }

        if (getLoggingLevel() >= 5L) {
            this.doLogMessage(
                this.getName(), 
                5L, 
                "Writing client message: " + msg.toString() + " on socket channel: " + 
                (m_socketChannel == null ? "null" : m_socketChannel.toString()));
        }

        writeMessage(m_socketChannel, msg.marshallOutputMessage().toByteArray());
    }

    /**
     * Send the message represented by the passed in object to the 
     * client represented by the passed in object.
     * 
     * @param msg The message to send to the client
     * 
     * @throws IPCException 
     */
    private void sendServerMsg(IIPCBufferOutputStream msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendServerMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        // The destination is found by serializing msg and parsing the bytes back as an input
        // message.
        String uuid = getDestinationID(msg);
        
        if (uuid != null ) {
            SocketChannel channel = getSocketChannel(uuid);

            // With a destination but no stored channel, the message is dropped without an
            // exception, unlike the IPCComOutputMessage overload.
            if (channel != null ) {
                if (getLoggingLevel() >= 5L) {
                    this.doLogMessage(
                        this.getName(), 
                        5L, 
                        "Writing server message of length: " + msg.length() + 
                        " on socket channel: " + 
                        (m_socketChannel == null ? "null" : m_socketChannel.toString()));
                }
                
                writeMessage(channel, msg.toByteArray());
            }
        } else {
            IPCException ex = new IPCException(
                -100, FACILITY_NAME, "Improper output stream constructed no destination ID");

            if (2L >= getLoggingLevel()) {
                doLogException(this.getName(), -1, 2L, ex);
            }
            throw ex;
        }
    }

    /**
     * Send the message represented by the passed in object to the 
     * client represented by the passed in object.
     * 
     * @param msg The message to send to the client
     * 
     * @throws IPCException 
     */
    private void sendServerMsg(IPCComOutputMessage msg) 
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            this.doLogMessage(
                this.getName(), 
                4L, 
                "sendServerMsg(" + (msg == null ? "null" : msg.toString()) + ")");
        }

        String dest_uuid = msg.destinationID();
        String src_uuid = msg.senderID();
        SocketChannel channel = null;
        
        if (src_uuid != null && dest_uuid != null ) {
            // The sender ID is tried first and the destination ID second. A reply is therefore
            // written on the channel stored under the sending server object's UUID when one
            // exists.
            channel = getSocketChannel(src_uuid);

            if (channel == null ) {
                channel = getSocketChannel(dest_uuid);
            }

            if (channel != null ) {
                if (getLoggingLevel() >= 3L) {
                    this.doLogMessage(
                        this.getName(), 
                        3L, 
                        "Sending server message of type: " + 
                        IPCComEvent.getEventName(msg.messageID()) + 
                        " to destination: " + msg.destinationID());
                }
                
                if (getLoggingLevel() >= 5L) {
                    this.doLogMessage(
                        this.getName(), 
                        5L, 
                        "Writing server message: " + msg.toString() + " on socket channel: " + 
                        (m_socketChannel == null ? "null" : m_socketChannel.toString()));
                }
                
                writeMessage(channel, msg.marshallOutputMessage().toByteArray()); 
            }
            else {
                // Both IDs are present, but neither has a stored channel.
                IPCException ex = new IPCException(-2, FACILITY_NAME, "Unable to find channel for server");
                if (2L >= getLoggingLevel()) {
                    doLogException(this.getName(), -1, 2L, ex);
                }
                throw ex;
            }
        } else {
            // Reached when either ID is null.
            IPCException ipce = new IPCException(
                -100, FACILITY_NAME, "Improper output stream constructed no destination ID");
            if (2L >= getLoggingLevel()) {
                doLogException(this.getName(), -1, 2L, ipce);
            }
            throw ipce;
        }
    }

    /**
     * Return the new thread name
     * 
     * @return thread name
     */
    private static String newThreadName() {
        // Reads the counter before incrementing it.
        String name = FACILITY_NAME + " - " + s_instanceID;
        incrementInstanceCount();
        return name;
    }

    /**
     * Increment the instance count in thread safe manner.
     */
    private static void incrementInstanceCount() {
        synchronized(IPCTcpEndPoint.class) {
            ++s_instanceID;
        }
    }

    /**
     * Return the destination id string stored with the passed in
     * output stream.
     * 
     * @return the destination id string stored with the passed in
     * output stream.
     * 
     * @throws IPCException
     */
    private String getDestinationID(IIPCBufferOutputStream msg) 
        throws IPCException {

        IPCComInputMessage inMsg = new IPCComInputMessage();
        // Reads the destination with the same parsing used for incoming messages.
        inMsg.fromByteArray(msg.toByteArray());
        return inMsg.destinationID();
    }
}
