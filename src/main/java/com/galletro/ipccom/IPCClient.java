package com.galletro.ipccom;

import java.io.InputStream;
import java.rmi.server.UID;
import java.util.LinkedList;

/***************************************************************************
 * The  IPCClient class is used to communicate with a single server instance.
 * The class extends <code>IPCComPeer</code> and makes direct use of object
 * streams and a transport object.   When a client is connected to a server
 * two objects exist;  a client object in the client process and a server
 * object to correspond with the client object.
 ***************************************************************************/
public class IPCClient extends IPCComPeer implements IIPCClient {
    /**
     * Starts at 1 and is changed only in incrementInstanceCount. Each constructor call uses up one
     * value for its thread name.
     */
    private static int s_instanceID = 1; // used in creating unique thread
                                            // names

    /***********************************************************************
     * The <code>s_facility</code> is a class static member defining the facility
     * name used for debug and error logging
     ***********************************************************************/
    protected static final String s_facility = "IPCClient";

    /**********************************************************************
     * Protected data members
     **********************************************************************/
    /***********************************************************************
    * m_clientManager identifies a pointer to the Client Manager that owns this
    * client instance.
     **********************************************************************/
    protected IIPCClientManager m_clientManager = null;

    /***********************************************************************
     * Public Constructors
     * Establish a new client without a manager, transport or server.
     ***********************************************************************/
    public IPCClient() {
        // newThreadName is static because it runs inside the super call, before any instance field
        // exists. This constructor starts no handler thread and sets no manager, transport or
        // URLs. Logging is therefore silent, and storeSyncRequest would fail on the null manager.
        super( newThreadName() );
        // This is set after super returns, so log calls from the base class made during
        // construction do not see this facility name.
        m_logFacility = s_facility; // inherit from base

    } // end IPCClient( )

    /***********************************************************************
     * Public Constructors
     * Establish a new client and start its handler thread.  Errors raised
     * while initializing are kept as the last error.
     *     @param  parentManager   reference to the managing object which will be
     *                             notified in the event of an error with the client
     *     @param  transport       the endpoint where this client resides
     *     @param  serverURL       the url of the server instance to
     *                             communicate with
     *     @param  connectionID    ID assigned by the server side to identify the
     *                             IPCCom connection used
     *     @param  clientProperties (OPTIONAL) Additional properties necessary
     *                             to describe this IPCClient for initialization
     *                             and connect negotiations.
     ***********************************************************************/
    public IPCClient(
        IIPCClientManager parentManager,
        IIPCEndPoint transport,
        String serverURL,
        String connectionID,
        IIPCProperties clientProperties) {

        super( newThreadName() );
        m_logFacility = s_facility; // inherit from base
        m_clientManager = parentManager;
        m_transport = transport;
        m_clientProperties = clientProperties;
        m_connectionID = connectionID;
        m_destURL = serverURL;

        /*********************************************************
         * We are created but are not connected
         *********************************************************/
        try {
            // A failure in initializeClient does not escape the constructor. The state is left at
            // IPCTHREADSTATE_INITIALIZEFAIL with the cause in m_lastError, so callers must check
            // these before connecting. Exceptions other than IPCException are not caught here.
            m_objState = IPCTHREADSTATE_INITIALIZING;
            initializeClient();
            m_objState = IPCTHREADSTATE_STARTING;
        } catch (IPCException e) {
            m_lastError = e;
            m_objState = IPCTHREADSTATE_INITIALIZEFAIL;
        }

        // The source URL is built whether or not initialization succeeded. Its form is managerURL
        // + "/" + runtime class name + "?objid=" + m_objUUID. For a manager URL "mgr" this gives
        // "mgr/com.galletro.ipccom.IPCClient?objid=" followed by the id. If the manager is null or
        // not an IPCClientManager, the exception is only logged at level 5. m_srcURL then keeps
        // whatever value it had, and clientID() and the connect message carry that value.
        try {
            m_srcURL =
                ((IPCClientManager) m_clientManager).managerURL() +
                "/" +
                getClass().getName() +
                "?objid=" +
                m_objUUID;
        } catch (Exception e) {
            if (getLoggingLevel() >= 5L) {
                doLogMessage(
                    getName(),
                    5L,
                    "Creating source url caused error: " + e.getMessage());
            }
        }

    } // end IPCClient( ... )

    /***********************************************************************
     * finalize() cleans up the IPCClient before it is finalized
     ***********************************************************************/

    protected void finalize() throws Throwable {
        // Cleanup runs before the superclass finalizer.
        cleanupClient();
        super.finalize();
    } // end void finalize()

    /***********************************************************************
     * clientID() method is used to retrieve an identification string for
     * the client.
     *     @return ID of this client object
     ***********************************************************************/

    public String clientID() {
        // Every public call starts by clearing m_lastError, so it reflects only the most recent
        // call. Even plain accessors like this one reset it.
        m_lastError = null;
        return m_srcURL;

    } // end String clientID()

    /***********************************************************************
     * parentManager() method is used to retrieve an identification pointer for
     * this clients manager.
     *     @return pointer to this clients parent
     ***********************************************************************/

    public IIPCClientManager parentManager() {
        m_lastError = null;
        return m_clientManager;

    } // end IIPCClientManager parentManager();

    /***********************************************************************
     * serverID() method is used to retrieve an identification string for
     * the server instance to which this client is associated.
     *     @return URL of the server instance to which this client is
     *            associated.
     ***********************************************************************/

    public String serverID() {
        m_lastError = null;
        return m_destURL;

    } // end String serverID()

    /***********************************************************************
     * setServerID() method is used to assign the URL of the server instance
     * to the client.
     *     @return none
     ***********************************************************************/
    public void setServerID(String url) {
        m_lastError = null;
        m_destURL = url;

    } // end void setServerID( String url )

    /***********************************************************************
     * initializeClient() method is used to initialize a client Object.
     *     @return none
     ***********************************************************************/

    public void initializeClient() throws IPCException {
        if (getLoggingLevel() >= 4L) {
            doLogMessage(getName(), 4L, "initializeClient()");
        }

        // This runs before the assignment below, so the logged value is the handler thread held
        // before this call.
        if (getLoggingLevel() >= 5L) {
            doLogMessage(
                getName(),
                5L,
                "Initializing Client instance with Handler Thread: "
                    + m_handlerThread);
        }

        m_lastError = null;
        m_handlerThread = new IPCHandlerThread();
        // The transport must be an IPCTcpEndPoint. Any other endpoint fails with a
        // ClassCastException, which the constructor does not catch. The thread is started here,
        // before the constructor has set m_srcURL.
        m_handlerThread.initialize((IPCTcpEndPoint) m_transport);
        m_handlerThread.start();

    } // end void initializeClient()

    /***********************************************************************
     * cleanupClient() method is used to cleanup a client Object after it
     * has been closed and before it is terminated.
     *     @return none
     ***********************************************************************/

    public void cleanupClient() {
        if (getLoggingLevel() >= 4L) {
            doLogMessage(getName(), 4L, "cleanupClient()");
        }
        m_lastError = null;

    } //end void cleanupClient( )

    /***********************************************************************
     * connect() method is used to connect a IPCClient with an IPCServer
     * instance on the server via IPCServerManager.
     *     @param  clientObjectCapabilities  Static and Dynamic Capability properties to
     *                                       negotiate for this Client instance
     *     @return none
     ***********************************************************************/

    public void connect(IIPCProperties clientObjectCapabilities)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(
                getName(),
                4L,
                "connect("
                    + (clientObjectCapabilities == null
                        ? "null"
                        : clientObjectCapabilities.toString())
                    + ")");
        }

        m_lastError = null;
        // m_isConnected is set only by evaluateConnectResponse on status 200. A second connect
        // after a success therefore fails with code -3 without posting anything.
        if (m_isConnected) {
            m_lastError =
                new IPCException(
                    -3L,
                    s_facility,
                    "Attempting to call connect on an already connected client");

            // The same exception object is logged, stored in m_lastError and thrown.
            if (getLoggingLevel() >= 2L) {
                doLogException(getName(), -1L, 2L, m_lastError);
            }
            throw m_lastError;
        }

        // The UID serves both as the manager's key for the wait queue and as the number of the
        // connect message.
        String requestUUID = new UID().toString();

        // register the request so that its response can be waited for
        LinkedList respQ = new LinkedList();
        // The response queue is registered with the manager and the local list before the event is
        // posted. A reply that comes back at once then already has a queue to land in.
        storeSyncRequest(requestUUID, respQ);

        IPCComOutputMessage msg = createConnectMessage(requestUUID, clientObjectCapabilities );

        // Event id 1 pairs with message type 1 from createConnectMessage. The connect message is
        // posted as an IPCComOutputMessage object, while sends post a marshalled buffer.
        IPCComEvent connectEvent =
            new IPCComEvent(
                1,
                requestUUID,
                m_transport.threadUUID(),
                this,
                msg);

        if (getLoggingLevel() >= 3L) {
            doLogMessage(
                getName(),
                3L,
                "Sending connect message to url: " + serverID());
        }

        m_transport.postEvent(connectEvent);

        if (getLoggingLevel() >= 5L) {
            doLogMessage(
                getName(),
                5L,
                "Posted message to endpoint: " + m_transport.toString());
            doLogMessage(getName(), 5L, "Connect request id: " + requestUUID);
            doLogMessage(
                getName(),
                5L,
                "Waiting for request on queue: " + respQ.toString());
        }

        IPCInputMessage rspMsg; // wait for response

        // The returned response can be null, which evaluateConnectResponse reports as error -100.
        // The registration is removed before the response is judged, so a rejected connect leaves
        // no pending entry behind.
        rspMsg = waitForSyncResponse(respQ);

        // now remove this synchronized request from the manager and queue
        removeSyncRequest(requestUUID, respQ);

        if (getLoggingLevel() >= 5L) {
            doLogMessage(
                getName(),
                5L,
                "Connect response was received and now will be evaluated");
        }

        // issue the connect response evaluation on the open connection
        evaluateConnectResponse(rspMsg);

    } // end connect( IIPCProperties clientObjectCapabilities )

    /***********************************************************************
     * sendMessage() method is used to send a message from the IPCClient to
     * the IPServerObject's HandleMessage() method and wait for the reply.
     *     @param  sendSynchronous  only logged; the message is always sent
     *                         synchronously
     *     @param  sendMessage  the complete message to be sent
     *     @return the reply message
     ***********************************************************************/
    public IIPCInputMessage sendMessage(
        boolean sendSynchronous,
        IIPCOutputMessage sendMessage)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(
                getName(),
                4L,
                "sendMessage("
                    + sendSynchronous
                    + ", "
                    + (sendMessage == null ? "null" : sendMessage.toString())
                    + ")");
        }

        m_lastError = null;

        // Only the synchronous send checks the connection. sendAsyncMessage posts without this
        // test.
        if (!m_isConnected) {
            m_lastError =
                new IPCException(
                    -3L,
                    s_facility,
                    "Attempting to send a message on a client that is not connected");

            if (getLoggingLevel() >= 2L) {
                doLogException(getName(), -1L, 2L, m_lastError);
            }
            throw m_lastError;
        }

        // The reply is matched on the caller's message number instead of a fresh UID. Two sends
        // pending at once with the same number therefore register under one key in the client
        // manager. A null message fails here with a NullPointerException, not an IPCException.
        String requestUUID = sendMessage.messageNumber();

        // register the request as specified by the messageNumber
        LinkedList respQ = new LinkedList();
        storeSyncRequest(requestUUID, respQ);

        IIPCBufferOutputStream msg = createSendMessage(sendMessage);

        // Event id 5 matches message type 5 set in createSendMessage.
        IPCComEvent sendEvent =
            new IPCComEvent(
                5,
                requestUUID,
                m_transport.threadUUID(),
                this,
                msg);

        if (getLoggingLevel() >= 3L) {
            doLogMessage(
                getName(),
                3L,
                "Sending message from client: "
                    + getName()
                    + " to server: "
                    + m_destURL);
        }

        /* Post the event on the appropriate endpoint */
        m_transport.postEvent(sendEvent);

        if (getLoggingLevel() >= 5L) {
            doLogMessage(
                getName(),
                5L,
                "Posted message to endpoint: " + m_transport.toString());
            doLogMessage(getName(), 5L, "Request id: " + requestUUID);
            doLogMessage(
                getName(),
                5L,
                "Waiting for request on queue: " + respQ.toString());
        }

        IPCInputMessage rspMsg; // wait for response

        rspMsg = waitForSyncResponse(respQ);

        // now remove this synchronized request from the manager and queue
        removeSyncRequest(requestUUID, respQ);

        if (getLoggingLevel() >= 5L) {
            doLogMessage(
                getName(),
                5L,
                "Send message response was received and now will be evaluated");
        }

        // evaluate the send response
        return evaluateSendResponse(rspMsg);

    } // end sendMessage( boolean sendSynchronous, IIPCOutputMessage sendMessage )

    /***********************************************************************
     * disposeSendMessage() method is used to dispose of a message's
     * resources from the IPCClient.
     *     @param  sendMessage  the original message to be sent
     *     @return none
     ***********************************************************************/
    public void disposeSendMessage(IIPCOutputMessage sendMessage)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(
                getName(),
                4L,
                "disposeSendMessage("
                    + (sendMessage == null ? "null" : sendMessage.toString())
                    + ")");
        }

        m_lastError = null;
        // there is nothing to do here
    } // end disposeSendMessage( IIPCOutputMessage sendMessage )

    /***********************************************************************
     * sendAsyncMessage() method is used to send a message from the IPCClient to
     * the IPServerObject's HandleMessage() method asynchronously.  This
     * method returns without waiting for a response.
     *     @return  The message number that designates this request
     ***********************************************************************/
    public String sendAsyncMessage(IIPCOutputMessage sendMessage)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(
                getName(),
                4L,
                "sendAsyncMessage("
                    + (sendMessage == null ? "null" : sendMessage.toString())
                    + ")");
        }

        m_lastError = null;

        // No connection check is made and no response queue is registered, so nothing here waits
        // for or collects a reply. The value returned below is the same message number used as the
        // event's request id.
        String requestUUID = sendMessage.messageNumber();

        // build the message to be sent as specified by the messageNumber
        IIPCBufferOutputStream msg = createSendMessage(sendMessage);

        IPCComEvent sendEvent =
            new IPCComEvent(
                5,
                requestUUID,
                m_transport.threadUUID(),
                this,
                msg);

        if (getLoggingLevel() >= 3L) {
            doLogMessage(
                getName(),
                3L,
                "Sending aync send message to server: " + serverID());
        }

        /* Post the event on the appropriate endpoint */
        m_transport.postEvent(sendEvent);

        if (getLoggingLevel() >= 5L) {
            doLogMessage(
                getName(),
                5L,
                "Posted message to endpoint: " + m_transport.toString());
            doLogMessage(
                getName(),
                5L,
                "Request id: " + sendMessage.messageNumber());
        }

        return sendMessage.messageNumber();

    } // end sendAsyncMessage( IIPCOutputMessage sendMessage )

    /**********************************************************************
     * protected methods
     **********************************************************************/
    /***********************************************************************
     * executeEvents() method receives events from the endpoint's manager
     * thread.  The client currently handles no event types.
     *     @param   event  the completion event to be processed
     *     @return  none
     ***********************************************************************/
    protected void executeEvents(IIPCComEvent event) throws IPCException {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(
                getName(),
                4L,
                "executeEvents("
                    + (event == null ? "null" : event.toString())
                    + ")");
        }
        m_lastError = null;

        // Every event id falls through to the empty default, so events are accepted and ignored. A
        // null event fails here with a NullPointerException after logging.
        switch (event.eventId()) {
            default :
                ;
        }

    } // end executeEvents( IIPCComEvent event )

    /***********************************************************************
     * newThreadName() is used to generate name strings
     *     @return  name
     ***********************************************************************/
    private static String newThreadName() {
        // This reads the counter, then increments it under the class lock. The first client is
        // named "IPCClient - 1" and the next "IPCClient - 2".
        String name = new String("IPCClient - ") + s_instanceID;
        incrementInstanceCount();
        return name;
    } // end newThreadName( )

    /***********************************************************************
     * incrementInstanceCount() is used to increment instance count between all
     * threads
     *     @return   none
     ***********************************************************************/
    private static void incrementInstanceCount() {
        synchronized (IPCClient.class) {
            s_instanceID++;
        }
    } // end incrementInstanceCount( )

    protected IPCComOutputMessage createConnectMessage(
        String requestUUID,
        IIPCProperties clientObjectCapabilities) {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(
                getName(),
                4L,
                "createConnectMessage("
                    + (requestUUID == null ? "null" : requestUUID)
                    + ", "
                    + (clientObjectCapabilities == null
                        ? "null"
                        : clientObjectCapabilities.toString())
                    + ")");
        }

        m_lastError = null;

        // The current m_srcURL and m_destURL are used, so setServerID must be called before
        // connect to change the target.
        IPCConnectOutputMessage msg =
            new IPCConnectOutputMessage(
                m_srcURL,
                m_destURL,
                (byte) 0,
                false,
                requestUUID);

        // A non-empty argument takes precedence, then non-empty constructor properties; otherwise
        // no capabilities are sent. The chosen object must be an IPCProperties, or the cast throws
        // a ClassCastException.
        if (clientObjectCapabilities != null
            && clientObjectCapabilities.size() > 0) {

            msg.clientCapabilities = (IPCProperties) clientObjectCapabilities;
        } else if (m_clientProperties != null && m_clientProperties.size() > 0) {
            msg.clientCapabilities = (IPCProperties) m_clientProperties;
        }
        IPCComOutputMessage oObj = new IPCComOutputMessage();
        // Unlike createSendMessage, the result is not marshalled and is handed to the event as an
        // object.
        oObj.initComOutputMessage(
            1,
            0L,
            0L,
            msg);

        return oObj;
    } // end createConnectMessage( String requestUUID, IIPCProperties clientObjectCapabilities )

    /**
     * This writes the connect fields directly to a buffer stream. The capabilities argument is
     * only logged. The body, field 13, comes from m_clientProperties and is written only when
     * those properties are non-null and their marshalled text is non-empty.
     */
    protected IPCBufferOutputStream createConnectMessageOLD(
        String requestUUID,
        IIPCProperties clientObjectCapabilities)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(
                getName(),
                4L,
                "createConnectMessageOLD("
                    + (requestUUID == null ? "null" : requestUUID)
                    + ", "
                    + (clientObjectCapabilities == null
                        ? "null"
                        : clientObjectCapabilities.toString())
                    + ")");
        }

        m_lastError = null;
        IPCBufferOutputStream oStream = new IPCBufferOutputStream();

        // field ids: 1 type, 2 number, 3 sender, 4 destination, 7 status, 13 body
        oStream.writeInt32Item(
            1,
            (byte) 0,
            1);
        oStream.writeStringItem(
            2,
            (byte) 0,
            requestUUID,
            268435456);
        oStream.writeStringItem(
            3,
            (byte) 0,
            m_srcURL,
            268435456);
        oStream.writeStringItem(
            4,
            (byte) 0,
            m_destURL,
            268435456);
        oStream.writeInt64Item(
            7,
            (byte) 0,
            0L);

        if (m_clientProperties != null) {
            String data = m_clientProperties.marshalData();
            if (data.length() > 0)
                oStream.writeStringItem(
                    13,
                    (byte) 0,
                    data,
                    268435456);
        }

        return oStream;
    } // end createConnectMessageOLD( String requestUUID, IIPCProperties clientObjectCapabilities );

    protected IIPCBufferOutputStream createSendMessage(IIPCOutputMessage msg)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(
                getName(),
                4L,
                "createSendMessage("
                    + (msg == null ? "null" : msg.toString())
                    + ")");
        }

        m_lastError = null;
        IPCComOutputMessage oObj;
        oObj = new IPCComOutputMessage();
        oObj.initComOutputMessage(
            5,
            0L,
            0L,
            msg);
        // The send message is marshalled here, so the event carries a buffer rather than the
        // message object.
        return oObj.marshallOutputMessage();

    } // end createSendMessage( IIPCOutputMessage msg );

    protected void evaluateConnectResponse(IPCInputMessage rspMsg)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(getName(),
                4L,
                "evaluateConnectResponse("
                    + (rspMsg == null ? "null" : rspMsg.toString())
                    + ")");
        }
        m_lastError = null;

        // A missing response and a rejected one both raise code -100, so callers cannot tell them
        // apart by code.
        if (rspMsg == null) {
            m_lastError =
                new IPCException(-100L, s_facility, "Improper connect response received");
            if (getLoggingLevel() >= 2L) {
                doLogException( getName(), -1L, 2L, m_lastError);
            }
            throw m_lastError;
        }

        // Only status 200 counts as accepted. Every other status raises -100 and leaves
        // m_isConnected unchanged.
        if (rspMsg.messageStatus() == 200L) {
            m_isConnected = true;
            if (getLoggingLevel() >= 5L) {
                doLogMessage(
                    getName(),
                    5L,
                    "Connect Response status: " + rspMsg.messageStatus());
                doLogMessage(
                    getName(),
                    5L,
                    "Corresponding Server instance URL: " + rspMsg.senderID());
            }

        } else {
            String errorMsg = "Connection was rejected by server";
            m_lastError = new IPCException(-100L, s_facility, errorMsg);
            if (getLoggingLevel() >= 2L) {
                doLogException(getName(), -1L, 2L, m_lastError);
            }
            throw m_lastError;
        }
    } // end evaluateConnectResponse( IPCInputMessage rspMsg );

    /*******************************************************************
     * Build an input message from the body of a send response.
     *   @return IIPCInputMessage containing property information contained
     *           in the response's input stream.
     ********************************************************************/
    protected IIPCInputMessage evaluateSendResponse(
        IPCInputMessage rspMsg )
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(getName(),
                4L,
                "evaluateSendResponse("
                    + (rspMsg == null ? "null" : rspMsg.toString())
                    + ")");
        }
        m_lastError = null;
        IIPCInputMessage inMsg = null;

        if (rspMsg == null) {
            m_lastError =
                new IPCException(-100L, s_facility, "Improper connect response received");
            if (getLoggingLevel() >= 2L) {
                doLogException(getName(), -1L, 2L, m_lastError);
            }
            throw m_lastError;
        }

        // The response must be an IPCComInputMessage, or this cast throws a ClassCastException.
        // Its body id, bit mask and status select and seed the input message before the body is
        // read.
        IPCComInputMessage im = (IPCComInputMessage) rspMsg;

        // bodyMsgID is narrowed to short for newInputMessage.
        inMsg =
            newInputMessage(
            (short) im.bodyMsgID(),
            im.messageBitMask(),
            im.messageStatus());

        if (getLoggingLevel() >= 5L) {
            doLogMessage(
               getName(),
               5L,
               "Evaluating Send Response message and create an input message of type: "
                   + im.bodyMsgID());
        }

        // readFrom takes the reply body from the response's buffer stream, and the returned
        // message holds what was read.
        inMsg.readFrom((InputStream) im.getBufferInputStream());

        return inMsg;
    } // end evaluateSendResponse( IPCInputMessage rspMsg )

    /**********************************************************************
     * doLogMessage() is the interface into the message logger
     * This is a general routine to record informational messages from the
     * peer objects; they are forwarded to the client manager, if any.
     *      @param ipccomFacilityName     facility generating this message
     *      @param ipccomErrorLevel       level of this informational message
     *      @param ipccomMessageDetail    Contents of this informational message
     *      @return void
     **********************************************************************/
    protected void doLogMessage(
        String ipccomFacilityName,
        long ipccomErrorLevel,
        String ipccomMessageDetail) {
        // Without a manager every log call is dropped. getLoggingLevel then reports 0, so the
        // guarded log blocks are skipped as well.
        if (m_clientManager != null)
            m_clientManager.doLogMessage(
                ipccomFacilityName,
                ipccomErrorLevel,
                ipccomMessageDetail);

    } // end doLogMessage( String ipccomFacilityName, long ipccomErrorLevel, String ipccomMessageDetail )

    /**********************************************************************
     * doLogError() is the interface into the error logger
     * This is a general routine to record errors from the peer objects;
     * they are forwarded to the client manager, if any.
     *      @param ipccomFacilityName     facility generating this error
     *      @param ipccomErrorCode        ID for this error message
     *      @param ipccomErrorLevel       Level of this error message
     *      @param ipccomErrorDetail      Verbose error description
     *      @return void
     **********************************************************************/
    protected void doLogError(
        String ipccomFacilityName,
        long ipccomErrorCode,
        long ipccomErrorLevel,
        String ipccomErrorDetail) {
        if (m_clientManager != null)
            m_clientManager.doLogError(
                ipccomFacilityName,
                ipccomErrorCode,
                ipccomErrorLevel,
                ipccomErrorDetail);

    } // end doLogError( String ipccomFacilityName, long ipccomErrorCode, long ipccomErrorLevel, String ipccomErrorDetail )

    /**********************************************************************
     * doLogException() is the interface into the error logger for Exceptions
     * This is a general routine to record errors in the form of an exception
     * from the peer objects; they are forwarded to the client manager, if any.
     *      @param ipccomFacilityName     facility generating this error
     *      @param ipccomErrorCode        ID for this error message
     *      @param ipccomErrorLevel       Level of this error message
     *      @param ex                     Exception that occured
     *      @return void
     **********************************************************************/
    protected void doLogException(String ipccomFacilityName, long ipccomErrorCode, long ipccomErrorLevel, Exception ex) {
        if (m_clientManager != null)
            m_clientManager.doLogException(ipccomFacilityName, ipccomErrorCode, ipccomErrorLevel, ex);
    } // end doLogException( String ipccomFacilityName, long ipccomErrorCode, long ipccomErrorLevel, Exception ex)

    /**********************************************************************
     * getLoggingLevel() returns the current configuration level of
     * logging as reported by the client manager, or 0 if there is none
     * or it fails.
     *      @return long current level for recording information
     **********************************************************************/
    protected long getLoggingLevel() {
        // A level of 0 skips every guarded log block, since all thresholds are 2 or above. Any
        // exception from the manager also yields 0, so querying the level never makes a client
        // call fail.
        long ll = 0;
        if (m_clientManager != null)
            try {
                ll = m_clientManager.getLoggingLevel();
            } catch (Exception e) {
                // NOTE ignore exception
            }
        return ll;
    } // end getLoggingLevel()

    /*******************************************************************
     * Handle a disconnect response by removing this client from its
     * client manager.
     *   @return none
     ********************************************************************/
    protected void evaluateDisconnectResponse(
        IPCInputMessage rspMsg )
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(getName(),
                4L,
                "evaluateDisconnectResponse("
                    + (rspMsg == null ? "null" : rspMsg.toString())
                    + ")");
        }
        m_lastError = null;

        // The response content is only logged; any disconnect response removes this client from
        // its manager. A null manager fails here with a NullPointerException.
        m_clientManager.removeClient(this);

    } // end void evaluateDisconnectResponse( IPCInputMessage rspMsg )

    protected String destinationID() {
        return m_destURL;
    }

    protected void storeSyncRequest(String uuid, LinkedList waitQ)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(getName(),
                4L,
                "storeSyncRequest("
                    + uuid
                    + ", "
                    + (waitQ == null ? "null" : waitQ.toString())
                    + ")");
        }
        m_lastError = null;

        // first add it to the list of requests we are waiting for in our client manager
        // then add these requests to our client's local list.  The client counts on this
        // statement being here.
        m_clientManager.addSyncRequest(uuid, waitQ);
        // The manager registration comes first. If it throws, the local list is left untouched.
        // The local list is changed only while holding its own lock.
        synchronized (m_syncWaitList) {
            m_syncWaitList.add(waitQ);
        }
    } // end storeSyncRequest( String uuid, LinkedList waitQ )

    protected void removeSyncRequest(String uuid, LinkedList waitQ)
        throws IPCException {

        if (getLoggingLevel() >= 4L) {
            doLogMessage(getName(),
                4L,
                "removeSyncRequest("
                    + uuid
                    + ", "
                    + (waitQ == null ? "null" : waitQ.toString())
                    + ")");
        }
        m_lastError = null;

        // first remove it to the list of requests we are waiting for in our client manager
        // then remove these requests to our client's local list.  The client counts on this
        // statement being here.
        m_clientManager.removeSyncRequest(uuid);
        // This mirrors storeSyncRequest: the manager entry is removed first, then the local queue.
        synchronized (m_syncWaitList) {
            m_syncWaitList.remove(waitQ);
        }
    } // end removeSyncRequest( String uuid, LinkedList waitQ )
} // end IPCClient
