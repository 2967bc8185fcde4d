package com.galletro.ipccom;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 *  <code>IPCComManager</code> is an abstract class that allows a developer
 *     to extend this class to create their own Network Management object.
 */
public abstract class IPCComManager implements IIPCConnectionHandler
{
    /**
     * This facility is passed to every IPCException created here and to doLogException in the
     * sync-request methods. The handler methods log under getObjectName() instead.
     */
    private static final String FACILITY_NAME = "IPCComManager";

    /**
     * Peer objects.
     */
    protected Hashtable m_peerObjects = new Hashtable();

    /**
     * Endpoint objects to use for client connections.
     */
    protected Hashtable m_clientEndpointObjects = new Hashtable();

    /**
     * <code>IIPCEndPoint</code> structure to use for server connections.
     */
    protected IIPCEndPoint m_serverEndpoint = null;

    /**
     * Transport specific properties structure.
     */
    protected IIPCProperties m_transportProperties = null;

    /**
     * Log sink for the system.
     */
    protected IIPCLogSink m_logSink = null;

    /**
     * Last exception object that was encountered.
     */
    protected IPCException m_lastError = null;

    /**
     * Default connection handler.
     */
    protected IIPCConnectionHandler m_connectHandler = this;

    /**
     * Connection handler list.
     */
    protected LinkedList m_connHandlers = new LinkedList();

    /**
     * Service connection handler lists, keyed by the peer's thread UUID.
     */
    protected Hashtable m_serviceConnHandlers = new Hashtable();

    /**
     * Synchronous request queues, keyed by request id.
     */
    protected Hashtable m_syncRequestRegistry = new Hashtable();

    /**
     * <code>finalize</code> clears the last error and logs the call.
     *
     * @exception Throwable An error with the finalize routine.
     */
    protected void finalize() throws Throwable
    {
        m_lastError = null;

        // Logging comes after the superclass finalizer, and it happens only if a sink is still
        // set.
        super.finalize();

        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L, "finalize()") ;
        }
    }

    /**
     * <code>addSyncRequest</code> sets the synchronous queue for the provided
     *   request id.
     *
     * @exception com.galletro.ipccom.IPCException The provided queue is not valid.
     *
     * @see        #removeSyncRequest(String)
     * @see        #getSyncRequest(String)
     * @see        #hasSyncRequest(String)
     * @see        #hasSyncRequest(LinkedList)
     */
    public void addSyncRequest(String requestUUID, LinkedList syncRequestQueue)
       throws com.galletro.ipccom.IPCException
    {
        // Level 4 traces method entry, level 5 adds detail after the work is done, level 3 marks
        // sink registration and level 2 marks exceptions.
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "addSyncRequest(" + requestUUID + ", " + ((syncRequestQueue == null) ? "null" : syncRequestQueue.toString()) + ")") ;
        }

        // Each public method clears m_lastError on entry, so lastError() describes only the most
        // recent call.
        m_lastError = null;

        // Hashtable rejects null keys and values with NullPointerException. Checking first turns
        // that into an IPCException that is also kept in m_lastError.
        if ((requestUUID == null) || (syncRequestQueue == null))
        {
            m_lastError = new IPCException(2L,
                                           FACILITY_NAME, "Improper values to store synchronous request queue");

            if (getLoggingLevel() >= 2L)
            {
                doLogException(FACILITY_NAME, -1, 2L, m_lastError);
            }

            // The exception is stored before it is thrown, so lastError() still returns it after
            // the caller catches it.
            throw m_lastError;
        }

        // The lock is the table's own monitor, so this put cannot interleave with the multi-step
        // scan in hasSyncRequest(LinkedList).
        synchronized (m_syncRequestRegistry)
        {
            // An id that is already present is silently rebound to the new queue, and the previous
            // queue is no longer reachable through the registry.
            m_syncRequestRegistry.put(requestUUID, syncRequestQueue);
        }

        if (getLoggingLevel() >= 5L)
        {
            doLogMessage(getObjectName(), 5L,
                         "Registering sync request with id: " +
                         requestUUID + " to queue: " + syncRequestQueue.hashCode()) ;
        }
    }

    /**
     * <code>removeSyncRequest</code> removes the synchronous queue for the provided
     *   request id.
     *
     * @return LinkedList The removed response queue, or null if none was registered.
     *
     * @exception com.galletro.ipccom.IPCException The provided id is improper.
     *
     * @see        #addSyncRequest(String, LinkedList)
     * @see        #getSyncRequest(String)
     * @see        #hasSyncRequest(String)
     * @see        #hasSyncRequest(LinkedList)
     */
    public LinkedList removeSyncRequest(String requestUUID)
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "removeSyncRequest(" + requestUUID + ")") ;
        }

        m_lastError = null;

        LinkedList retQueue = null;

        // Only null is rejected. An empty or unregistered id is looked up normally.
        if (requestUUID == null)
        {
            m_lastError = new IPCException(2L,
                                           FACILITY_NAME, "Improper values to retrieve synchronous request queue");

            if (getLoggingLevel() >= 2L)
            {
                doLogException(FACILITY_NAME, -1, 2L, m_lastError);
            }

            throw m_lastError;
        }
        else
        {
            synchronized (m_syncRequestRegistry)
            {
                // An unknown id is not an error: remove yields null and that is what the method
                // returns.
                retQueue = (LinkedList)m_syncRequestRegistry.remove(requestUUID);
            }

            if (getLoggingLevel() >= 5L)
            {
                doLogMessage(getObjectName(), 5L,
                             "Removed sync request with id: " +
                             requestUUID + " and queue: " +
                             ((retQueue == null) ? "null" : String.valueOf(retQueue.hashCode()))) ;
            }

            // After removal the same id can be registered again with a new queue.
            return retQueue;
        }
    }

    /**
     * <code>getSyncRequest</code> retrieves the synchronous queue for the
     *    provided request id.
     *
     * @return LinkedList The response queue on which to wait for a response.
     *
     * @exception com.galletro.ipccom.IPCException The provided id is improper.
     *
     * @see        #addSyncRequest(String, LinkedList)
     * @see        #hasSyncRequest(String)
     * @see        #hasSyncRequest(LinkedList)
     * @see        #removeSyncRequest(String)
     */
    public LinkedList getSyncRequest(String requestUUID)
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "getSyncRequest(" + requestUUID + ")") ;
        }

        m_lastError = null;

        LinkedList retQueue = null;

        if (requestUUID == null)
        {
            m_lastError = new IPCException(2L,
                                           FACILITY_NAME, "Improper values to retrieve synchronous request queue");

            if (getLoggingLevel() >= 2L)
            {
                doLogException(FACILITY_NAME, -1, 2L, m_lastError);
            }

            throw m_lastError;
        }
        else
        {
            synchronized (m_syncRequestRegistry)
            {
                // Null here means no queue is registered for the id.
                retQueue = (LinkedList)m_syncRequestRegistry.get(requestUUID);
            }

            if (getLoggingLevel() >= 5L)
            {
                doLogMessage(getObjectName(), 5L,
                             "Retrieve sync request with id: " +
                             requestUUID + " and queue: " +
                             ((retQueue == null) ? "null" : String.valueOf(retQueue.hashCode()))) ;
            }

            return retQueue;
        }
    }

    /**
     * <code>hasSyncRequest</code> verifies there is a registered queue for the provided id.
     *
     * @return boolean true => there is a registered queue.
     *
     * @exception com.galletro.ipccom.IPCException The provided id is improper.
     *
     * @see        #addSyncRequest(String, LinkedList)
     * @see        #getSyncRequest(String)
     * @see        #hasSyncRequest(LinkedList)
     * @see        #removeSyncRequest(String)
     */
    public boolean hasSyncRequest(String requestUUID)
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "hasSyncRequest(" + requestUUID + ")") ;
        }

        m_lastError = null;

        boolean retValue = false;

        if (requestUUID == null)
        {
            m_lastError = new IPCException(2L,
                                           FACILITY_NAME, "Improper values to retrieve synchronous request queue");

            if (getLoggingLevel() >= 2L)
            {
                doLogException(FACILITY_NAME, -1, 2L, m_lastError);
            }

            throw m_lastError;
        }
        else
        {
            synchronized (m_syncRequestRegistry)
            {
                // Only the key is tested. Values are never null, so this agrees with whether
                // getSyncRequest would return a queue at that moment.
                retValue = m_syncRequestRegistry.containsKey(requestUUID);
            }

            if (getLoggingLevel() >= 5L)
            {
                doLogMessage(getObjectName(), 5L,
                             "hasSyncRequest id: " +
                             requestUUID + " was: " + retValue) ;
            }

            return retValue;
        }
    }

    /**
     * <code>hasSyncRequest</code> verifies there is a registered queue for the provided queue.
     *
     * @return String that represents the queue id or NULL if not found.
     *
     * @see        #addSyncRequest(String, LinkedList)
     * @see        #getSyncRequest(String)
     * @see        #hasSyncRequest(String)
     * @see        #removeSyncRequest(String)
     */
    public String hasSyncRequest(LinkedList queue)
    {
        String retValue = null;

        synchronized(m_syncRequestRegistry)
        {
            // The id is found by position, so index i of the value array must belong to index i of
            // the key array. That holds because both arrays are taken under the table's own
            // monitor, which every Hashtable method also takes, and because both views walk the
            // same unchanged table in the same order. Reading them in separate locked sections
            // would break the pairing.
            Object[] allValues = m_syncRequestRegistry.values().toArray();
            Object [] allKeys = m_syncRequestRegistry.keySet().toArray();

            for (int i = 0; i < allValues.length; i++)
            {
                // This is an identity comparison: only the very queue object that was registered
                // matches, not another list with equal contents. A null argument never matches,
                // since a Hashtable holds no null values, so null is returned. If one queue is
                // registered under several ids, the first one the table yields wins.
                if (allValues[i] == queue)
                {
                    retValue = (String)allKeys[i];
                    break;
                }
            }
        }

        return retValue;
    }

    /**
     * <code>registerLogSink</code> Stores the provided <code>IIPCLogSink</code>
     *      object for use as the logging sink for the IPCCom objects.
     *
     * @exception com.galletro.ipccom.IPCException Failed to register logging system
     *
     * @see        #getLogSink()
     * @see        #doLogMessage(String, long, String)
     * @see        #doLogError(String, long, long, String)
     * @see        #doLogException(String, long, long, Exception)
     */
    public void registerLogSink(IIPCLogSink newLoggingNode)
       throws com.galletro.ipccom.IPCException
    {
        m_lastError = null;

        if (newLoggingNode != null)
        {
            m_logSink = newLoggingNode;

            // The level is read from the sink just stored, so the registration is logged through
            // the new sink.
            if (getLoggingLevel() >= 3L)
            {
                doLogMessage(getObjectName(), 3L,
                             "Registered Log Sink: " + newLoggingNode) ;
            }
        }
        else
        {
            // A null argument leaves the current sink in place, and the failure is thrown without
            // being logged.
            m_lastError = new IPCException(2L,
                                           FACILITY_NAME, "Null log sink parameter");

            throw m_lastError;
        }
    }

    /**
     * <code>getLogSink</code> Retrieves a reference to the system's
     *      Log Sink object.
     *
     * @return      IIPCLogSink structure that represents the system log sink.
     *
     * @exception com.galletro.ipccom.IPCException A Null LogSink member exists.
     *
     * @see        #registerLogSink(IIPCLogSink)
     * @see        #doLogMessage(String, long, String)
     * @see        #doLogError(String, long, long, String)
     * @see        #doLogException(String, long, long, Exception)
     */
    public IIPCLogSink getLogSink()
       throws com.galletro.ipccom.IPCException
    {
        m_lastError = null;

        if (m_logSink != null)
        {
            return m_logSink;
        }
        else
        {
            // This exception is thrown without being stored. m_lastError was cleared just above,
            // so lastError() returns null after this failure.
            throw new IPCException(3L,
                                   FACILITY_NAME, "No log sink is available");
        }
    }

    /**
     * <code>doLogMessage</code> logs a message entry to the registered
     *        log sink node.
     *
     * @param ipccomFacilityName Log Sink facility name
     * @param ipccomErrorLevel   Log Sink error level.
     * @param ipccomMessageDetail Log Sink message detail information.
     *
     * @see        #registerLogSink(IIPCLogSink)
     * @see        #getLogSink()
     * @see        #doLogError(String, long, long, String)
     * @see        #doLogException(String, long, long, Exception)
     */
    public void doLogMessage(String ipccomFacilityName,
                             long ipccomErrorLevel,
                             String ipccomMessageDetail)
    {
        // With no sink registered, this call is silently dropped; doLogError and doLogException
        // behave the same way.
        if (m_logSink != null)
        {
            m_logSink.doLogMessage(ipccomFacilityName, ipccomErrorLevel, ipccomMessageDetail);
        }
    }

    /**
     * <code>doLogError</code> logs a message entry to the registered
     *        log sink node.
     *
     * @param ipccomFacilityName Log Sink facility name
     * @param ipccomErrorCode    Log Sink error code.
     * @param ipccomErrorLevel   Log Sink error level.
     * @param ipccomErrorDetail  Log Sink error detail information.
     *
     * @see        #registerLogSink(IIPCLogSink)
     * @see        #getLogSink()
     * @see        #doLogMessage(String, long, String)
     * @see        #doLogException(String, long, long, Exception)
     */
    public void doLogError(String ipccomFacilityName,
                           long ipccomErrorCode,
                           long ipccomErrorLevel,
                           String ipccomErrorDetail)
    {
        if (m_logSink != null)
        {
            m_logSink.doLogError(ipccomFacilityName, ipccomErrorCode, ipccomErrorLevel, ipccomErrorDetail);
        }
    }

    /**
     * <code>doLogException</code> logs a message entry to the registered
     *        log sink node.
     *
     * @param ipccomFacilityName Log Sink facility name
     * @param ipccomErrorCode    Log Sink error code.
     * @param ipccomErrorLevel   Log Sink error level.
     * @param ex                 Log Sink error exception.
     *
     * @see        #registerLogSink(IIPCLogSink)
     * @see        #getLogSink()
     * @see        #doLogMessage(String, long, String)
     * @see        #doLogError(String, long, long, String)
     */
    public void doLogException(String ipccomFacilityName,
                               long ipccomErrorCode,
                               long ipccomErrorLevel,
                               Exception ex)
    {
        if (m_logSink != null)
        {
            m_logSink.doLogException(ipccomFacilityName, ipccomErrorCode, ipccomErrorLevel, ex);
        }
    }

    /**
     * <code>getLoggingLevel</code> is a convenience routine that allows
     *       object to easily retrieve the current logging level.
     *
     * @return         long that represents the logging level.
     *
     * @see        #registerLogSink(IIPCLogSink)
     * @see        #getLogSink()
     */
    public long getLoggingLevel()
    {
        // The level is 0 when no sink is set or the sink throws, so every check in this class
        // (levels 2 to 5) fails and nothing is logged. The sink is asked again on every call. For
        // example, a sink returning 4 gets method-entry traces but not the level-5 detail lines.
        long retValue = 0;

        if (m_logSink != null)
        {
            try
            {
                retValue = m_logSink.getLoggingLevel();
            }
            catch (Exception ignore)
            {
                // A failing sink must not break the calling method; its failure is treated as
                // level 0.
                ;
            }
        }

        return retValue;
    }

    /**
     * <code>getObjectName</code> retrieves the name of the instantiated Object.
     *
     * @return         String that represents the object name.
     */
    public abstract String getObjectName();

    /**
     * <code>lastError</code> is the routine used to retrieve the
     *      last exception object that occurred during processing.
     *
     * @return IPCException that represents the last error. null => there was no error.
     *
     * @see        #doLogMessage (String, long, String)
     * @see        #doLogError (String, long, long, String)
     * @see        #doLogException (String, long, long, Exception)
     */
    public IPCException lastError()
    {
        return m_lastError;
    }

    /**
     * <code>registerConnectionHandler</code> adds a connection handler
     *     to the manager.
     *
     * @param      newHandler new connection handler.
     *
     * @return      IIPCConnectionHandler structure that represents the default connection handler.
     *
     * @exception com.galletro.ipccom.IPCException Connection handler is improperly configured.
     *
     * @see        #registerServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #unregisterConnectionHandler(IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #getDefaultConnectionhandler()
     * @see        #getConnectionhandlers()
     * @see        #getServiceConnectionHandlers(IIPCServer)
     * @see        #getServiceConnectionHandlers(IIPCClient)
     */
    public IIPCConnectionHandler registerConnectionHandler ( IIPCConnectionHandler newHandler)
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "registerConnectionHandler(" + ((newHandler == null) ? "null" : newHandler.toString()) + ")") ;
        }

        m_lastError = null;

        // This returns the default handler, not the one just added. Registration never replaces
        // m_connectHandler, which starts out as this manager itself.
        IIPCConnectionHandler retHandler = m_connectHandler;

        if( newHandler != null )
        {
            // Duplicates are kept: adding the same handler twice stores it twice.
            m_connHandlers.add(newHandler);

            if (getLoggingLevel() >= 5L)
            {
                doLogMessage(getObjectName(), 5L,
                             "Added Connection Handler: " + newHandler) ;
            }
        }
        else
        {
            // A null handler is rejected with 1 as the first IPCException argument, where the
            // other failures in this class pass 2 or 3.
            m_lastError = new IPCException( 1L,
                                            FACILITY_NAME, "Null connection handler parameter");

            if( getLoggingLevel() >= 2L )
            {
                doLogException( getObjectName(), -1, 2L, m_lastError );
            }

            throw m_lastError;
        }

        return retHandler;
    }

    /**
     * <code>registerServiceConnectionHandler</code> adds the connection handler
     *     for the server.
     *
     * @param      server server to add the handler to.
     * @param      newHandler handler to add.
     *
     * @return      IIPCConnectionHandler that is always null.
     *
     * @exception com.galletro.ipccom.IPCException Connection handler is improperly configured.
     *
     * @see        #registerConnectionHandler(IIPCConnectionHandler)
     * @see        #unregisterConnectionHandler(IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #getDefaultConnectionhandler()
     * @see        #getConnectionhandlers()
     * @see        #getServiceConnectionHandlers(IIPCServer)
     * @see        #getServiceConnectionHandlers(IIPCClient)
     */
    public IIPCConnectionHandler registerServiceConnectionHandler(IIPCServer server, IIPCConnectionHandler newHandler)
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "registerServiceConnectionHandler(" + ((server == null) ? "null" : server.toString()) + ", " +
                             ((newHandler == null) ? "null" : newHandler.toString()) + ")") ;
        }

        m_lastError = null;

        // The cast requires the server to be an IPCComPeer. Any other IIPCServer fails with
        // ClassCastException before anything is registered. A null server passes the cast and then
        // fails with NullPointerException at threadUUID() in the private overload.
        return registerServiceConnectionHandler((IPCComPeer)server, newHandler);
    }

    /**
     * <code>registerServiceConnectionHandler</code> adds the connection handler
     *     for the client.
     *
     * @param      client client to add the handler to.
     * @param      newHandler handler to add.
     *
     * @return      IIPCConnectionHandler that is always null.
     *
     * @exception com.galletro.ipccom.IPCException Connection handler is improperly configured.
     *
     * @see        #registerConnectionHandler(IIPCConnectionHandler)
     * @see        #unregisterConnectionHandler(IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #getDefaultConnectionhandler()
     * @see        #getConnectionhandlers()
     * @see        #getServiceConnectionHandlers(IIPCServer)
     * @see        #getServiceConnectionHandlers(IIPCClient)
     */
    public IIPCConnectionHandler registerServiceConnectionHandler(IIPCClient client, IIPCConnectionHandler newHandler)
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "registerServiceConnectionHandler(" + ((client == null) ? "null" : client.toString()) + ", " +
                             ((newHandler == null) ? "null" : newHandler.toString()) + ")") ;
        }

        m_lastError = null;

        // The same cast rule as the server overload applies: the client must be an IPCComPeer.
        return registerServiceConnectionHandler((IPCComPeer)client, newHandler);
    }

    /**
     * Handlers are grouped per peer by threadUUID(), so two peers reporting the same UUID share
     * one list. On success this always returns null, since there is no previous handler to report.
     */
    private IIPCConnectionHandler registerServiceConnectionHandler(IPCComPeer peer, IIPCConnectionHandler newHandler)
       throws com.galletro.ipccom.IPCException
    {
        // The table is created with the object, so this branch is reached only if a subclass has
        // set the protected field to null.
        if (m_serviceConnHandlers != null)
        {
            m_lastError = null;

            LinkedList serviceHandlers = null;

            if (m_serviceConnHandlers.containsKey(peer.threadUUID()))
            {
                serviceHandlers = (LinkedList)m_serviceConnHandlers.get(peer.threadUUID());
                // newHandler is appended as given, and repeats are kept. Removal takes out only
                // one occurrence.
                serviceHandlers.add(newHandler);

                if (getLoggingLevel() >= 5L)
                {
                    doLogMessage(getObjectName(), 5L,
                                 "Registering connection handler: " + newHandler.toString()  +
                                 " to already existing list for: " + peer.toString());
                }
            }
            else
            {
                serviceHandlers = new LinkedList();
                serviceHandlers.add(newHandler);
                m_serviceConnHandlers.put(peer.threadUUID(), serviceHandlers);

                if (getLoggingLevel() >= 5L)
                {
                    doLogMessage(getObjectName(), 5L,
                                 "Registering connection handler: " + newHandler.toString() +
                                 " as the only connection handler for: " + peer.toString());
                }
            }

            // No previous handler is reported.
            return null;
        }

        m_lastError = new IPCException(2L,
                                       FACILITY_NAME, "Error service connection handler table is null");

        if (getLoggingLevel() >= 2L)
        {
            doLogException(getObjectName(), -1, 2L, m_lastError);
        }

        throw m_lastError;
    }

    /**
     * <code>unregisterConnectionHandler</code> removes the connection handler
     *     from the manager.
     *
     * @param      oldHandler handler to be removed.
     *
     * @return     boolean true => the handler was removed.
     *
     * @exception com.galletro.ipccom.IPCException A failure occurred.
     *
     * @see        #registerConnectionHandler(IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #getDefaultConnectionhandler()
     * @see        #getConnectionhandlers()
     * @see        #getServiceConnectionHandlers(IIPCServer)
     * @see        #getServiceConnectionHandlers(IIPCClient)
     */
    public boolean unregisterConnectionHandler ( IIPCConnectionHandler oldHandler)
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "unregisterConnectionHandler(" + ((oldHandler == null) ? "null" : oldHandler.toString()) + ")") ;
        }

        // m_connHandlers is created with the object, so the exception path below runs only if a
        // subclass nulls the field.
        if (m_connHandlers != null)
        {
            m_lastError = null;

            boolean retValue = false;

            // Matching uses equals(). A null argument always gives false, since
            // registerConnectionHandler never stores null.
            retValue = m_connHandlers.contains(oldHandler);
            if (retValue)
            {
                // LinkedList.remove takes out only the first equal element. A handler that was
                // registered twice keeps one entry and stays in the list until it is unregistered
                // again.
                m_connHandlers.remove(oldHandler);

                if (getLoggingLevel() >= 5L)
                {
                    doLogMessage(getObjectName(), 5L,
                                 "Successfully unregistered connection handler: " +
                                 ((oldHandler == null) ? "null" : oldHandler.toString()));
                }
            }
            else if (getLoggingLevel() >= 5L)
            {
                doLogMessage(getObjectName(), 5L,
                             "Unable to find connection handler: " +
                             ((oldHandler == null) ? "null" : oldHandler.toString()) + " to unregister");
            }

            return retValue;
        }

        m_lastError = new IPCException(2L,
                                       FACILITY_NAME, "Error connection handler table null");

        if (getLoggingLevel() >= 2L)
        {
            doLogException(getObjectName(), -1, 2L, m_lastError);
        }

        throw m_lastError;
    }

    /**
     * <code>unregisterServiceConnectionHandler</code> unregisters the connection handler.
     *
     * @param server Server to unregister from.
     * @param oldHandler handler to remove.
     *
     * @return     boolean true => old handler successfully removed.
     *
     * @exception com.galletro.ipccom.IPCException A failure occurred.
     *
     * @see        #registerConnectionHandler(IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #unregisterConnectionHandler(IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #getDefaultConnectionhandler()
     * @see        #getConnectionhandlers()
     * @see        #getServiceConnectionHandlers(IIPCServer)
     * @see        #getServiceConnectionHandlers(IIPCClient)
     */
    public boolean unregisterServiceConnectionHandler(IIPCServer server, IIPCConnectionHandler oldHandler)
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "unregisterServiceConnectionHandler(" + ((server == null) ? "null" : server.toString()) + ", " +
                             ((oldHandler == null) ? "null" : oldHandler.toString()) + ")") ;
        }

        m_lastError = null;

        return unregisterServiceConnectionHandler((IPCComPeer)server, oldHandler);
    }

    /**
     * <code>unregisterServiceConnectionHandler</code> unregisters the connection handler.
     *
     * @param client Client to unregister from.
     * @param oldHandler handler to remove.
     *
     * @return     boolean true => old handler successfully removed.
     *
     * @exception com.galletro.ipccom.IPCException A failure occurred.
     *
     * @see        #registerConnectionHandler(IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #unregisterConnectionHandler(IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #getDefaultConnectionhandler()
     * @see        #getConnectionhandlers()
     * @see        #getServiceConnectionHandlers(IIPCServer)
     * @see        #getServiceConnectionHandlers(IIPCClient)
     */
    public boolean unregisterServiceConnectionHandler(IIPCClient client, IIPCConnectionHandler oldHandler)
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "unregisterServiceConnectionHandler(" + ((client == null) ? "null" : client.toString()) + ", " +
                             ((oldHandler == null) ? "null" : oldHandler.toString()) + ")") ;
        }

        m_lastError = null;

        return unregisterServiceConnectionHandler((IPCComPeer)client, oldHandler);
    }

    private boolean unregisterServiceConnectionHandler(IPCComPeer peer, IIPCConnectionHandler oldHandler)
       throws com.galletro.ipccom.IPCException
    {
        if (m_serviceConnHandlers != null)
        {
            m_lastError = null;

            LinkedList serviceHandlers = null;
            boolean retValue = false;

            // A peer with no handlers yields null here, and the method returns false rather than
            // throwing.
            serviceHandlers = (LinkedList)m_serviceConnHandlers.get(peer.threadUUID());

            if ((serviceHandlers != null) && (serviceHandlers.contains(oldHandler)))
            {
                // Only the first equal entry is removed. Removing the last handler leaves an empty
                // list in the table, so getServiceConnectionHandlers then returns an empty list,
                // not null.
                serviceHandlers.remove(oldHandler);
                retValue = true;

                if (getLoggingLevel() >= 5L)
                {
                    doLogMessage(getObjectName(), 5L,
                                 "Successfully unregistered connection handler: " +
                                 ((oldHandler == null) ? "null" : oldHandler.toString()) + " for service: " +
                                 ((peer == null) ? "null" : peer.toString()));
                }
            }
            else if (getLoggingLevel() >= 5L)
            {
                doLogMessage(getObjectName(), 5L,
                             "Unable to unregistered connection handler: " +
                             ((oldHandler == null) ? "null" : oldHandler.toString()) + " for service: " +
                             ((peer == null) ? "null" : peer.toString()));
            }

            return retValue;
        }

        m_lastError = new IPCException(2L,
                                       FACILITY_NAME, "Error service connection handler table is null");

        if (getLoggingLevel() >= 2L)
        {
            doLogException(getObjectName(), -1, 2L, m_lastError);
        }

        throw m_lastError;
    }

    /**
     * <code>getDefaultConnectionhandler</code> gets the default connection handler
     *     for the manager.
     *
     * @return      IIPCConnectionHandler structure that represents the connection handler.
     *
     * @see        #registerConnectionHandler(IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #unregisterConnectionHandler(IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #getConnectionhandlers()
     * @see        #getServiceConnectionHandlers(IIPCServer)
     * @see        #getServiceConnectionHandlers(IIPCClient)
     */
    public IIPCConnectionHandler getDefaultConnectionhandler ()
    {
        m_lastError = null;

        // This is the manager itself unless a subclass assigns another handler to the protected
        // field.
        return m_connectHandler;
    }

    /**
     * <code>getConnectionhandlers</code> gets the connection handlers
     *     for the manager.
     *
     * @return      LinkedList structure that represents the connection handler list.
     *
     * @see        #registerConnectionHandler(IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #unregisterConnectionHandler(IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #getDefaultConnectionhandler()
     * @see        #getServiceConnectionHandlers(IIPCServer)
     * @see        #getServiceConnectionHandlers(IIPCClient)
     */
    public LinkedList getConnectionhandlers ()
    {
        m_lastError = null;

        // The live list is returned, not a copy, so changes made by the caller change the handlers
        // the manager holds.
        return m_connHandlers;
    }

    /**
     * <code>getServiceConnectionHandlers</code> gets the connection
     *   handlers registered for the requested server.
     *
     * @param server server to get the connection handlers for.
     * @return      LinkedList that represents the connection handler list.
     *
     * @see        #registerConnectionHandler(IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #unregisterConnectionHandler(IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #unregisterServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     * @see        #getDefaultConnectionhandler()
     * @see        #getConnectionhandlers()
     * @see        #getServiceConnectionHandlers(IIPCClient)
     */
    public LinkedList getServiceConnectionHandlers(IIPCServer server)
    {
        m_lastError = null;

        // The result is null when nothing was ever registered for this server's threadUUID, and an
        // empty list when all of its handlers were removed. No IPCComPeer cast is needed here, but
        // a null server throws NullPointerException.
        return (LinkedList)m_serviceConnHandlers.get(server.threadUUID());
    }

    /**
     * <code>getServiceConnectionHandlers</code> gets the connection
     *   handlers registered for the requested client.
     *
     * @param client client to get the connection handlers for.
     * @return      LinkedList that represents the connection handler list.
     * @see        #registerServiceConnectionHandler(IIPCServer, IIPCConnectionHandler)
     * @see        #registerServiceConnectionHandler(IIPCClient, IIPCConnectionHandler)
     */
    public LinkedList getServiceConnectionHandlers(IIPCClient client)
    {
        m_lastError = null;

        // This is the same lookup as the server overload, keyed by the client's threadUUID.
        return (LinkedList)m_serviceConnHandlers.get(client.threadUUID());
    }

    /**
     * <code>handleClientDisconnect</code> is the callback routine used to
     *      indicate a client has gracefully disconnected.
     *
     * @param serverObject IIPCServer of the disconnected client.
     * @param disconnectDetail Reason for disconnect.
     *
     * @exception com.galletro.ipccom.IPCException IIPCServer internal error.
     *
     * @see    #handleClientConnect(IIPCServer)
     * @see    #handleServerDisconnect(IIPCClient, String)
     * @see    #handleServerAbort(IIPCClient, String)
     * @see    #handleClientAbort(IIPCServer, String)
     */
    public void handleClientDisconnect(IIPCServer serverObject, String disconnectDetail)
       throws com.galletro.ipccom.IPCException
    {
        // The default callbacks only trace at level 4 and change no state, so subclasses override
        // them to react.
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "handleClientDisconnect(" + ((serverObject == null) ? "null" : serverObject.toString()) + ", " +
                             ((disconnectDetail == null) ? "null" : disconnectDetail) + ")") ;
        }
    }

    /**
     * <code>handleClientAbort</code> is the callback routine used to
     *      indicate a client has abortively disconnected.
     *
     * @param serverObject IIPCServer of the aborted client.
     * @param abortDetail Reason for abort.
     *
     * @exception com.galletro.ipccom.IPCException IIPCServer internal error.
     *
     * @see    #handleClientConnect(IIPCServer)
     * @see    #handleServerDisconnect(IIPCClient, String)
     * @see    #handleServerAbort(IIPCClient, String)
     * @see    #handleClientDisconnect(IIPCServer, String)
     */
    public void handleClientAbort(IIPCServer serverObject, String abortDetail)
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "handleClientAbort(" + ((serverObject == null) ? "null" : serverObject.toString()) + ", " +
                             ((abortDetail == null) ? "null" : abortDetail) + ")") ;
        }
    }

    /**
     * <code>handleClientConnect</code> is the callback routine used to
     *      indicate a new client connection is being attempted.
     *
     * @param newServerObject newly attemped server object.
     *
     * @return     long that is always 0 here.
     *
     * @exception com.galletro.ipccom.IPCException IIPCServer internal error.
     *
     * @see    #handleServerDisconnect(IIPCClient, String)
     * @see    #handleServerAbort(IIPCClient, String)
     * @see    #handleClientAbort(IIPCServer, String)
     * @see    #handleClientDisconnect(IIPCServer, String)
     */
    public long handleClientConnect( IIPCServer newServerObject )
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "handleClientConnect(" + ((newServerObject == null) ? "null" : newServerObject.toString()) + ")") ;
        }

        // This default always reports 0 for an attempted connection.
        return 0;
    }

    /**
     * <code>handleServerDisconnect</code> is the callback routine used
     *      to indicate a parent server is gracefully being disconnected.
     *
     * @param clientObject
     * @param disconnectDetail
     *
     * @exception com.galletro.ipccom.IPCException IIPCClient internal error.
     *
     * @see    #handleClientConnect(IIPCServer)
     * @see    #handleServerAbort(IIPCClient, String)
     * @see    #handleClientAbort(IIPCServer, String)
     * @see    #handleClientDisconnect(IIPCServer, String)
     */
    public void handleServerDisconnect( IIPCClient clientObject, String disconnectDetail )
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "handleServerDisconnect(" + ((clientObject == null) ? "null" : clientObject.toString()) + ", " +
                             ((disconnectDetail == null) ? "null" : disconnectDetail) + ")") ;
        }
    }

    /**
     * <code>handleServerAbort</code> is the callback routine used
     *      to indicate a parent server is abortively being disconnected.
     *
     * @param clientObject
     * @param abortDetail
     *
     * @exception com.galletro.ipccom.IPCException IIPCClient internal error.
     *
     * @see    #handleClientConnect(IIPCServer)
     * @see    #handleServerDisconnect(IIPCClient, String)
     * @see    #handleClientAbort(IIPCServer, String)
     * @see    #handleClientDisconnect(IIPCServer, String)
     */
    public void handleServerAbort( IIPCClient clientObject, String abortDetail )
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "handleServerAbort(" + ((clientObject == null) ? "null" : clientObject.toString()) + ", " +
                             ((abortDetail == null) ? "null" : abortDetail) + ")") ;
        }
    }

    /**
     * <code>handleMessage</code> is the routine called when an input
     *      message is received.
     *
     * @param parentServer IIPCServer to recevied message.
     * @param inputMessage IIPCInputMessage to process as a request.
     *
     * @return     IIPCOutputMessage to send back as a direct response; always null here.
     *
     * @exception com.galletro.ipccom.IPCException IIPCServer internal error.
     */
    public IIPCOutputMessage handleMessage( IIPCServer parentServer, IIPCInputMessage inputMessage )
       throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
        {
            doLogMessage(getObjectName(), 4L,
                             "handleMessage(" + ((parentServer == null) ? "null" : parentServer.toString()) + ", " +
                             ((inputMessage == null) ? "null" : inputMessage.toString()) + ")") ;
        }

        return null;
    }
}
