/*
 * Dispatches IPC events to the application handlers registered for a connection, then sends their
 * results back through the owning endpoint. executeEvents picks a handler routine by event id. For
 * connect, disconnect and abort, that routine calls the connection handlers in a fixed order: the
 * manager's default handler, then the manager-wide list, then the list kept for that one peer. The
 * message routines instead build an application message from the incoming buffer and pass it to
 * the peer's own handler. Replies are wrapped as IPCComOutputMessage objects and posted to the
 * parent endpoint as new events, so initialize must run before any event that replies or tears a
 * connection down.
 */
package com.galletro.ipccom;

import java.util.LinkedList;
import java.util.List;

/**
 * A worker thread that turns each IPCComEvent it is given into calls on connection, message,
 * callback and response handlers. It takes its logging level and log output from the parent
 * endpoint rather than keeping its own.
 */
public class IPCHandlerThread extends IPCComThread {
  /**
   * Facility name put into the IPCException objects this class builds; the log calls pass the
   * thread name instead.
   */
  private static final String s_Facility = "IPCHandlerThread";
  /**
   * Shared by all instances and read when a thread is named. It starts at 1 and advances once per
   * construction, so the first thread is named "IPCHandlerThread - 1" and the second
   * "IPCHandlerThread - 2".
   */
  private static int s_instanceID = 1;
  /**
   * Endpoint that receives every posted reply event, supplies the server manager for
   * completeDisconnect, and backs all logging. It is null until initialize. While it is null,
   * logging does nothing, but the reply and teardown paths still call it directly.
   */
  protected IPCTcpEndPoint m_parentEndpoint = null;
  protected boolean m_isServer = true;
  protected boolean m_isStarted = false;

  /**
   * Passes a numbered name to the base thread, so each construction uses up one instance number
   * even if the thread is never started.
   */
  public IPCHandlerThread()
  {
    super(newThreadName());
  }

  /**
   * Binds this thread to its endpoint. The trace line is checked before the assignment, so it
   * reports through the previous endpoint. On the first call there is none, getLoggingLevel
   * returns 0, and the line is not written.
   */
  public void initialize(IPCTcpEndPoint p)
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "initialize(" + (p == null ? "null" : p.toString()) + ")");
    // Replaces any earlier endpoint; later replies and log lines all go to the new one.
    m_parentEndpoint = p;
  }

  /**
   * Routes one event by its eventId. Each handled id casts eventData and eventPeerObject to the
   * types that routine expects, so a mismatched payload fails with a ClassCastException. A null
   * event gets past the trace log, since the log only prints "null", but then fails at the switch.
   */
  protected void executeEvents(IIPCComEvent evntInput) throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "executeEvents(" + (evntInput == null ? "null" : evntInput.toString()) + ")");
    // The cases fall into three groups: ids with a handler routine, ids listed explicitly that are
    // accepted and ignored, and anything else, which throws.
    switch(evntInput.eventId())
    {
    case 1:
    {
      // Connect requests arrive with the server-side peer and a request id; the routine itself
      // builds and posts the reply.
      connectionHandlers((IIPCServer)evntInput.eventPeerObject(), evntInput.eventRequestId());
      break;
    }
    // These ids are known here but need no work on this thread, so they end without error instead
    // of reaching the default branch.
    case 2:
    case 4:
    case 6:
    case 7:
    case 8:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 19:
    case 20:
    case 21:
    case 23:
    case 24:
    case 30:
    case 31:
    case 32:
    {
      break;
    }
    // Ids 3 and 29 share one path; disconnectHandlers decides from the peer, not from the id,
    // whether the server or the client side is being closed.
    case 3:
    case 29:
    {
      // The event data is the raw disconnect message, which may be null; in that case defaults
      // apply downstream.
      disconnectHandlers((IIPCInputMessage)evntInput.eventData(), evntInput.eventPeerObject(), evntInput.eventRequestId());
      break;
    }
    case 5:
    {
      // Incoming application message on the server side; its body is rebuilt and handed to the
      // server's async message handler.
      asyncMessageHandlers((IIPCInputMessage)evntInput.eventData(), (IIPCServer)evntInput.eventPeerObject(), evntInput.eventRequestId());
      break;
    }
    case 9:
    {
      // Callback sent by the server and received on the client side; handled by the client's own
      // or the default callback handler.
      callbackHandlers((IIPCInputMessage)evntInput.eventData(), (IIPCClient)evntInput.eventPeerObject(), evntInput.eventRequestId());
      break;
    }
    case 18:
    {
      // Response to a message the client sent earlier; it is delivered to the handler and nothing
      // is sent back.
      asyncResponseHandlers((IIPCInputMessage)evntInput.eventData(), (IIPCClient)evntInput.eventPeerObject(), evntInput.eventRequestId());
      break;
    }
    case 22:
    {
      // Server-side counterpart of the async response path, for replies to callbacks.
      callbackResponseHandlers((IIPCInputMessage)evntInput.eventData(), (IIPCServer)evntInput.eventPeerObject(), evntInput.eventRequestId());
      break;
    }
    // Ids 25 and 26 both lead to abortHandlers, which casts the event data to a String detail and
    // chooses the side from peer.isServer().
    case 25:
    {
      abortHandlers(evntInput.eventPeerObject(), (String)evntInput.eventData());
      break;
    }
    case 26:
    {
      abortHandlers(evntInput.eventPeerObject(), (String)evntInput.eventData());
      break;
    }
    default:
    {
      // Any id not listed is rejected with error number -100. The exception is rethrown after
      // logging, so the caller sees the failure.
      IPCException ex = new IPCException(-100L, s_Facility, "Improper event received");
      if (2L >= getLoggingLevel())
        doLogException(getName(), -1L, 2L, ex);
      throw ex;
    }
    }
  }

  /**
   * Writes a trace line and then defers to the base class; all cleanup lives in the base.
   */
  protected void finalize() throws java.lang.Throwable
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "finalize()");
    super.finalize();
  }

  /**
   * Runs the connect handlers for a new server instance, then always replies. The first
   * IPCException from a handler skips the remaining handlers and rejects the connection. The reply
   * carries server.acceptedConnection(), and a rejected instance is disconnected after the reply
   * is posted. Exceptions of other types leave this method before any reply is sent.
   */
  protected void connectionHandlers(IIPCServer server, String rqstId) throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "connectionHandlers(" + (server == null ? "null" : server.toString()) + "," + (rqstId == null ? "null" : rqstId) + ")");
    if (getLoggingLevel() >= 3L)
      doLogMessage(getName(), 3L, "Calling connection handlers for server instance" + (server == null ? "null" : server.toString()));

    // The manager and both handler lists are fetched outside the try block. A failure here, such
    // as a null server, propagates instead of being turned into a rejection.
    IIPCServerManager servManager = server.parentServer();
    IIPCConnectionHandler defaultHandler = servManager.getDefaultConnectionhandler();
    LinkedList managerHandlers = servManager.getConnectionhandlers();
    LinkedList serviceHandlers = servManager.getServiceConnectionHandlers(server);
    try
    {
      // The default handler runs first, so a rejection it throws stops the manager-wide and
      // per-server handlers from running at all.
      if(defaultHandler != null)
      {
        defaultHandler.handleClientConnect(server);
        if (getLoggingLevel() >= 5L)
          doLogMessage(getName(), 5L, "Called default connect handler: " + (defaultHandler == null ? "null" : defaultHandler.toString()) + " passing server instance: " + (server == null ? "null" : server.toString()));
      }
      if(managerHandlers != null)
      {
        // The loop walks a shallow copy, so a handler that adds or removes entries in the
        // manager's list while being called does not shift this loop's indices.
        List tmpQ = (List)managerHandlers.clone();
        for(int i = 0; i < tmpQ.size() ; i++)
        {
          IIPCConnectionHandler newHandler = (IIPCConnectionHandler)tmpQ.get(i);
          newHandler.handleClientConnect(server);
          if (getLoggingLevel() >= 5L)
            doLogMessage(getName(), 5L, "Called Server Manager connect handler: " + (newHandler == null ? "null" : newHandler.toString()) + " passing server instance: " + (server == null ? "null" : server.toString()));

        }
      }
      if(serviceHandlers != null)
      {
        // Per-server handlers run last and also work on a copy. An IPCException here still rejects
        // a connection that earlier handlers accepted.
        List tmpQ = (List)serviceHandlers.clone();
        for(int i = 0; i < tmpQ.size() ; i++)
        {
          IIPCConnectionHandler newHandler = (IIPCConnectionHandler)tmpQ.get(i);
          newHandler.handleClientConnect(server);
          if (getLoggingLevel() >= 5L)
            doLogMessage(getName(), 5L, "Called Server specific connect handler: " + (newHandler == null ? "null" : newHandler.toString()) + " passing server instance: " + (server == null ? "null" : server.toString()));

        }
      }
    }
    catch(IPCException e)
    {
      if (2L >= getLoggingLevel())
        doLogException(getName(), -1L, 2L, e);
      // Handler failures become a rejection rather than an error, so the client still gets a reply
      // saying it was refused.
      server.rejectConnection();
    }
    // Built only after the handlers finish, so the accept flag reflects their result. true becomes
    // status 200 and false becomes 404 in createConnectRespMsg.
    IPCComOutputMessage om = createConnectRespMsg(server, server.acceptedConnection(), rqstId, null);
    // The reply goes to the endpoint as event id 2, stamped with the endpoint's thread UUID and
    // the server peer it concerns.
    IPCComEvent event =
        new IPCComEvent(
            2,
            rqstId,
            m_parentEndpoint.threadUUID(),
            (IPCComPeer) server,
            om);
    if (getLoggingLevel() >= 3L)
      doLogMessage(getName(), 3L, "Sending connect response for server instance" + (server == null ? "null" : server.toString()) + " to client: " + (server == null ? "null" : server.sourceURL()));
    // Posted before completeDisconnect below, so a rejected client is sent its refusal before the
    // server instance is torn down.
    m_parentEndpoint.postEvent(event);
    if (getLoggingLevel() >= 3L)
      doLogMessage(getName(), 3L, (server.acceptedConnection()? "Connection was accepted by handler(s)": "Connection was not accepted by handler(s)"));
    // The flag is read again here, after the reply. A rejected instance is handed to the
    // endpoint's server manager to finish disconnecting.
    if (!server.acceptedConnection())
    {
      m_parentEndpoint.getServerManager().completeDisconnect(server);
      if (getLoggingLevel() >= 5L)
        doLogMessage(getName(), 5L, "Disconnecting the server instance : " + (server == null ? "null" : server.toString()) + " because the connection was rejected from endpoint: " + (m_parentEndpoint == null ? "null" : m_parentEndpoint.toString()) + ")");

    }
    else if (getLoggingLevel() >= 5L)
      doLogMessage(getName(), 5L, "Posted connect accepted response to endpoint: " + (m_parentEndpoint == null ? "null" : m_parentEndpoint.toString()) + " for request id: " + (rqstId == null ? "null" : rqstId));

  }

  /**
   * Dispatches an abort to the side it concerns; a null peer does nothing. Server-side peers are
   * cast to the concrete IPCServer and client-side ones to IPCClient, so any other implementation
   * of those interfaces fails the cast.
   */
  protected void abortHandlers(IPCComPeer peer, String abortDetail) throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "abortHandlers(" + (peer == null ? "null" : peer.toString()) + "," + (abortDetail == null ? "null" : abortDetail) + ")");
    if (getLoggingLevel() >= 3L)
      doLogMessage(getName(), 3L, "Calling abort handlers for instance" + (peer == null ? "null" : peer.toString()));
    if(peer != null)
    {
      // A server-side peer means the remote client went away, which is why it goes to
      // clientAbortHandlers, and the reverse for a client-side peer.
      if(peer.isServer())
        clientAbortHandlers((IPCServer)peer, abortDetail);
      else
        serverAbortHandlers((IPCClient)peer, abortDetail);
    }
  }

  /**
   * Client-side abort: marks the connection aborted, tells the handlers the server aborted
   * (passing the detail), and then removes the client and stops its thread if it is still marked
   * aborted. Handler failures are only logged and cleanup still runs.
   */
  protected void serverAbortHandlers(IPCClient client, String abortDetail) throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "abortClientHandlers(" + (client == null ? "null" : client.toString()) + "," + (abortDetail == null ? "null" : abortDetail) + ")");
    IIPCClientManager clientManager = client.parentManager();
    IIPCConnectionHandler defaultHandler = clientManager.getDefaultConnectionhandler();
    LinkedList managerHandlers = clientManager.getConnectionhandlers();
    LinkedList serviceHandlers = clientManager.getServiceConnectionHandlers(client);
    // Marked aborted before any handler runs, so handlers already see the connection in its
    // aborted state.
    client.abortConnection(true);
    try
    {
      if(defaultHandler != null)
      {
        // Unlike the server-side path, client-side abort handlers receive the abort detail text.
        defaultHandler.handleServerAbort(client, abortDetail);
        if (getLoggingLevel() >= 5L)
          doLogMessage(getName(), 5L, "Called default abort handler: " + (defaultHandler == null ? "null" : defaultHandler.toString()) + " passing server instance: " + (client == null ? "null" : client.toString()));

      }
      if(managerHandlers != null)
      {
        List tmpQ = (List)managerHandlers.clone();
        for(int i = 0; i < tmpQ.size() ; i++)
        {
          IIPCConnectionHandler newHandler = (IIPCConnectionHandler)tmpQ.get(i);
          newHandler.handleServerAbort(client, abortDetail);
          if (getLoggingLevel() >= 5L)
            doLogMessage(getName(), 5L, "Called Client Manager specific abort handler: " + (newHandler == null ? "null" : newHandler.toString()) + " passing client instance: " + (client == null ? "null" : client.toString()));

        }
      }
      if(serviceHandlers != null)
      {
        List tmpQ = (List)serviceHandlers.clone();
        for(int i = 0; i < tmpQ.size() ; i++)
        {
          IIPCConnectionHandler newHandler = (IIPCConnectionHandler)tmpQ.get(i);
          newHandler.handleServerAbort(client, abortDetail);
          if (getLoggingLevel() >= 5L)
            doLogMessage(getName(), 5L, "Called Client specific abort handler: " + (newHandler == null ? "null" : newHandler.toString()) + " passing client instance: " + (client == null ? "null" : client.toString()));

        }
      }
    }
    catch(IPCException e)
    {
      // Only logged, at level 3; the remaining handlers are skipped, but the cleanup below still
      // runs.
      if (getLoggingLevel() >= 3L)
        doLogException(getName(), -1L, 3L, e);
    }
    // The aborted flag is read again rather than assumed, so the cleanup follows whatever state
    // the connection is in after the handlers.
    if(client.isConnectionAborted())
    {
      // The client is removed from its manager before its thread is stopped, so the manager never
      // lists a client whose thread has already ended.
      client.parentManager().removeClient(client);
      client.stopThread();
      if (getLoggingLevel() >= 5L)
        doLogMessage(getName(), 5L, "Client connection was aborted because " + (abortDetail == null ? "Unknown Reason": abortDetail) + " the thread has been stopped and the abort process has been completed for client: " + (client == null ? "null" : client.toString()));

    }
  }

  /**
   * Server-side abort: marks the server instance aborted and tells each connection handler that
   * the client aborted. It then finishes the disconnect through the endpoint's server manager if
   * the instance is still marked aborted.
   */
  protected void clientAbortHandlers(IPCServer server, String abortDetail) throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "abortServerHandlers(" + (server == null ? "null" : server.toString()) + "," + (abortDetail == null ? "null" : abortDetail) + ")");
    IIPCServerManager servManager = server.parentServer();
    IIPCConnectionHandler defaultHandler = servManager.getDefaultConnectionhandler();
    LinkedList managerHandlers = servManager.getConnectionhandlers();
    LinkedList serviceHandlers = servManager.getServiceConnectionHandlers(server);
    // Set before the handlers so they observe the aborted state.
    server.abortConnection(true);
    try
    {
      if(defaultHandler != null)
      {
        // Handlers on this side receive null instead of abortDetail; the detail only appears in
        // this thread's log.
        defaultHandler.handleClientAbort(server, null);
        if (getLoggingLevel() >= 5L)
          doLogMessage(getName(), 5L, "Called default abort handler: " + (defaultHandler == null ? "null" : defaultHandler.toString()) + " passing server instance: " + (server == null ? "null" : server.toString()));

      }
      if(managerHandlers != null)
      {
        List tmpQ = (List)managerHandlers.clone();
        for(int i = 0; i < tmpQ.size() ; i++)
        {
          IIPCConnectionHandler newHandler = (IIPCConnectionHandler)tmpQ.get(i);
          newHandler.handleClientAbort(server, null);
          if (getLoggingLevel() >= 5L)
            doLogMessage(getName(), 5L, "Called Server Manager specific abort handler: " + (newHandler == null ? "null" : newHandler.toString()) + " passing server instance: " + (server == null ? "null" : server.toString()));

        }
      }
      if(serviceHandlers != null)
      {
        List tmpQ = (List)serviceHandlers.clone();
        for(int i = 0; i < tmpQ.size() ; i++)
        {
          IIPCConnectionHandler newHandler = (IIPCConnectionHandler)tmpQ.get(i);
          newHandler.handleClientAbort(server, null);
          if (getLoggingLevel() >= 5L)
            doLogMessage(getName(), 5L, "Called Server specific abort handler: " + (newHandler == null ? "null" : newHandler.toString()) + " passing server instance: " + (server == null ? "null" : server.toString()));

        }
      }
    }
    catch(IPCException e)
    {
      // The exception is logged and dropped; the remaining handlers are skipped, but the
      // disconnect check below still runs.
      if (3L >= getLoggingLevel())
        doLogException(getName(), -1L, 3L, e);
    }
    if(server.isConnectionAborted())
    {
      // Teardown goes through the endpoint's server manager, not the manager returned by
      // server.parentServer() that supplied the handlers.
      m_parentEndpoint.getServerManager().completeDisconnect(server);
      if (getLoggingLevel() >= 5L)
        doLogMessage(getName(), 5L, "Client connection was aborted because " + (abortDetail == null ? "Unknown Reason": abortDetail) + " the thread has been stopped and the abort process has been completed for client: " + (server == null ? "null" : server.toString()));

    }
  }

  /**
   * Decodes the optional disconnect message and routes it by side. With no message, the reason
   * stays null and a reply is sent. With a message but no buffer stream, the reason and flag come
   * from a freshly built IPCDisconnectInputMessage as constructed. A null peer does nothing.
   */
  protected void disconnectHandlers(IIPCInputMessage msg, IPCComPeer peer, String rqstId) throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "disconnectHandlers(" + (msg == null ? "null" : msg.toString()) + "," +  (peer == null ? "null" : peer.toString()) + "," + (rqstId == null ? "null" : rqstId) + ")");
    if (getLoggingLevel() >= 3L)
      doLogMessage(getName(), 3L, "Calling disconnect handlers for instance" + (peer == null ? "null" : peer.toString()));
    String disconnectReason = null;
    boolean sendResponse = true;
    if(msg != null)
    {
      // Both values are read straight from the decoded message's fields after readFrom has filled
      // them.
      IPCDisconnectInputMessage disconMsg = new IPCDisconnectInputMessage();
      if(msg.getBufferInputStream() != null)
        disconMsg.readFrom((IPCBufferInputStream)msg.getBufferInputStream());
      disconnectReason = disconMsg.m_disconnectReason;
      sendResponse = disconMsg.m_sendResponse;
    }
    if(peer != null)
    {
      // The server side handles a client that is leaving; the client side handles a server that
      // closed the link.
      if(peer.isServer())
        disconnectServerHandlers(disconnectReason, (IIPCServer)peer, rqstId, sendResponse);
      else
        disconnectClientHandlers(disconnectReason, (IIPCClient)peer, rqstId, sendResponse);
    }
  }

  /**
   * Runs the client-disconnect handlers for a server instance, optionally replies, and then always
   * completes the disconnect. Handler failures are logged, skip the remaining handlers, and do not
   * stop the reply or the teardown.
   */
  protected void disconnectServerHandlers(String disconnectReason, IIPCServer server, String rqstId, boolean sendResponse)
     throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "disconnectServerHandlers(" + (disconnectReason == null ? "null" : disconnectReason) + "," + (server == null ? "null" : server.toString()) + "," + (rqstId == null ? "null" : rqstId) + ")");

    IIPCServerManager servManager = server.parentServer();
    IIPCConnectionHandler defaultHandler = servManager.getDefaultConnectionhandler();
    LinkedList managerHandlers = servManager.getConnectionhandlers();
    LinkedList serviceHandlers = servManager.getServiceConnectionHandlers(server);
    try
    {
      if(defaultHandler != null)
      {
        // Every handler receives the same reason string, which may be null.
        defaultHandler.handleClientDisconnect(server, disconnectReason);
        if (getLoggingLevel() >= 5L)
          doLogMessage(getName(), 5L, "Called default disconnect handler: " + (defaultHandler == null ? "null" : defaultHandler.toString()) + " passing server instance: " + (server == null ? "null" : server.toString()) + " with disconnect reason " + (disconnectReason == null ? "null" : disconnectReason));

      }
      if(managerHandlers != null)
      {
        // The copy keeps the loop stable if a handler changes the manager's list during the call.
        List tmpQ = (List)managerHandlers.clone();
        for(int i = 0; i < tmpQ.size() ; i++)
        {
          IIPCConnectionHandler newHandler = (IIPCConnectionHandler)tmpQ.get(i);
          newHandler.handleClientDisconnect(server, disconnectReason);
          if (getLoggingLevel() >= 5L)
            doLogMessage(getName(), 5L, "Called Server Manager specific disconnect handler: " + (newHandler == null ? "null" : newHandler.toString()) + " passing server instance: " + (server == null ? "null" : server.toString()) + " with disconnect reason " + (disconnectReason == null ? "null" : disconnectReason));

        }
      }
      if(serviceHandlers != null)
      {
        List tmpQ = (List)serviceHandlers.clone();
        for(int i = 0; i < tmpQ.size(); i++)
        {
          IIPCConnectionHandler newHandler = (IIPCConnectionHandler)tmpQ.get(i);
          newHandler.handleClientDisconnect(server, disconnectReason);
          if (getLoggingLevel() >= 5L)
            doLogMessage(getName(),  5L, "Called Server specific disconnect handler: " + (newHandler == null ? "null" : newHandler.toString()) + " passing server instance: " + (server == null ? "null" : server.toString()) + " with disconnect reason " + (disconnectReason == null ? "null" : disconnectReason));

        }
      }
    }
    catch(IPCException e)
    {
      // Swallowed so that the reply and the teardown below still happen.
      if (3L >= getLoggingLevel())
        doLogException(getName(), -1L, 3L, e);
    }
    // The peer can ask for no reply through the flag in its disconnect message; the teardown below
    // happens either way.
    if(sendResponse)
    {
      IPCComOutputMessage om = createDisconnectRespMsg(server, rqstId, null);
      // Server-side disconnect replies use event id 4, matching the type set in the message by
      // createDisconnectRespMsg.
      IPCComEvent event =
        new IPCComEvent(
            4,
            rqstId,
            m_parentEndpoint.threadUUID(),
            (IPCComPeer)server,
            om);
      if (getLoggingLevel() >= 3L)
        doLogMessage(getName(), 3L, "Sending disconnect response for server instance" + (server == null ? "null" : server.toString()) + " to client: " + (server == null ? "null" : server.sourceURL()));
      // Posted before completeDisconnect, so the reply is queued while the server instance still
      // exists.
      m_parentEndpoint.postEvent(event);
    }
    // Runs whether or not a reply was sent, so the server instance is always released once its
    // handlers have run.
    m_parentEndpoint.getServerManager().completeDisconnect(server);
    if (getLoggingLevel() >= 5L)
      doLogMessage(getName(), 5L, "Posted disconnect response to endpoint: " + (m_parentEndpoint == null ? "null" : m_parentEndpoint.toString()) + " for request id: " + (rqstId == null ? "null" : rqstId) + " and stop the thread and completed disconnect for server: " + (server == null ? "null" : server.toString()));

  }

  /**
   * Client-side mirror of disconnectServerHandlers: it tells the handlers the server disconnected
   * and optionally replies with event id 31. It then removes the client from its manager and stops
   * the client's thread, whatever the handlers did.
   */
  protected void disconnectClientHandlers(String disconnectReason, IIPCClient client, String rqstId, boolean sendResponse)
      throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "disconnectClientHandlers(" + (disconnectReason == null ? "null":disconnectReason) + "," + (client == null ? "null":client.toString()) + "," + (rqstId == null ? "null":rqstId) + ")");
    IIPCClientManager clientManager = client.parentManager();
    IIPCConnectionHandler defaultHandler = clientManager.getDefaultConnectionhandler();
    LinkedList managerHandlers = clientManager.getConnectionhandlers();
    LinkedList serviceHandlers = clientManager.getServiceConnectionHandlers(client);
    try
    {
      if(defaultHandler != null)
      {
        // Handlers here are given the client peer and the reason from the server's message.
        defaultHandler.handleServerDisconnect(client, disconnectReason);
        if (getLoggingLevel() >= 5L)
          doLogMessage(getName(), 5L, "Called default disconnect handler: " + (defaultHandler == null ? "null" : defaultHandler.toString()) + " passing client instance: " + (client == null ? "null" : client.toString()) + " with disconnect reason " + (disconnectReason == null ? "null" : disconnectReason));

      }
      if(managerHandlers != null)
      {
        List tmpQ = (List)managerHandlers.clone();
        for(int i = 0; i < tmpQ.size() ; i++)
        {
          IIPCConnectionHandler newHandler = (IIPCConnectionHandler)tmpQ.get(i);
          newHandler.handleServerDisconnect(client, disconnectReason);
          if (getLoggingLevel() >= 5L)
            doLogMessage(getName(), 5L, "Called Client Manager specific disconnect handler: " + (newHandler == null ? "null" : newHandler.toString()) + " passing client instance: " + (client == null ? "null" : client.toString()) + " with disconnect reason " + (disconnectReason == null ? "null" : disconnectReason));

        }
      }
      if(serviceHandlers != null)
      {
        // Client-specific handlers run after the manager-wide ones and also iterate a copy.
        List tmpQ = (List)serviceHandlers.clone();
        for(int i = 0; i < tmpQ.size(); i++)
        {
          IIPCConnectionHandler newHandler = (IIPCConnectionHandler)tmpQ.get(i);
          newHandler.handleServerDisconnect(client, disconnectReason);
          if (getLoggingLevel() >= 5L)
            doLogMessage(getName(), 5L, "Called Client specific disconnect handler: " + (newHandler == null ? "null" : newHandler.toString()) + " passing client instance: " + (client == null ? "null" : client.toString()) + " with disconnect reason " + (disconnectReason == null ? "null" : disconnectReason));

        }
      }
    }
    catch(IPCException e)
    {
      // The exception is logged and dropped; the reply and the removal below still run.
      if (2L >= getLoggingLevel())
        doLogException(getName(), -1L, 2L, e);
    }
    if(sendResponse)
    {
      // The overload is chosen by the static type IIPCClient, which addresses the reply from
      // clientID to serverID.
      IPCComOutputMessage om = createDisconnectRespMsg(client, rqstId, null);
      IPCComEvent event =
        new IPCComEvent(
            31,
            rqstId,
            m_parentEndpoint.threadUUID(),
            (IPCComPeer)client,
            om);
      if (getLoggingLevel() >= 3L)
        doLogMessage(getName(), 3L, "Sending disconnect response for server instance" + (client == null ? "null" : client.toString()) + " to client: " + (client == null ? "null" : client.serverID()));
      m_parentEndpoint.postEvent(event);
    }
    // The client is removed from its manager before its thread is stopped, the same order as in
    // the abort path.
    clientManager.removeClient(client);
    client.stopThread();
    if (getLoggingLevel() >= 5L)
      doLogMessage(getName(), 5L, "Posted disconnect response to endpoint: " + (m_parentEndpoint == null ? "null" : m_parentEndpoint.toString()) + " for request id: " + (rqstId == null ? "null" : rqstId) + " and stop the thread and completed disconnect for client: " + (client == null ? "null" : client.toString()));

  }

  /**
   * Rebuilds the application message carried inside the transport message, passes it to the
   * server's async message handler, and always posts a reply with event id 6. If no handler is
   * set, the reply body is null. A handler exception propagates, and then no reply is posted.
   */
  protected void asyncMessageHandlers(IIPCInputMessage msg, IIPCServer server, String rqstId) throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "asyncMessageHandlers(" + (msg == null ? "null":msg.toString()) + "," + (server == null ? "null" : server.toString()) + "," + (rqstId == null ? "null" : rqstId) + ")");
    if (getLoggingLevel() >= 3L)
      doLogMessage(getName(), 3L, "Calling aync message handlers for server instance" + (server == null ? "null" : server.toString()));
    IIPCAsyncMessageHandler handler = server.getAsyncMessagehandler();
    IIPCOutputMessage outMsg = null;
    // The body id is narrowed to a short for the message factory. Ids above 32767 wrap: 40000
    // becomes -25536.
    int childMsgType = msg.bodyMsgID();
    // The server acts as the message factory, so the concrete message type is whatever it maps the
    // body id to.
    IIPCInputMessage appMsg = server.newInputMessage((short)childMsgType, 0L, 0L);
    if(msg.getBufferInputStream() != null)
        appMsg.readFrom((IPCBufferInputStream)msg.getBufferInputStream());
    if(handler != null)
    {
      outMsg = handler.handleMessage(server, appMsg);
      if (getLoggingLevel() >= 5L)
        doLogMessage(getName(), 5L, "Called message handler: " + (handler == null ? "null" : handler.toString()) + " for request: " + (rqstId == null ? "null": rqstId) + " passed message of type: " + (appMsg == null ? "null" : appMsg.toString()));

    }
    // outMsg is null when there is no handler; that null becomes the reply body in
    // createAsyncRespMsg.
    IPCComOutputMessage om = createAsyncRespMsg(server, outMsg, rqstId);
    IPCComEvent event =
      new IPCComEvent(
          6,
          rqstId,
          m_parentEndpoint.threadUUID(),
          (IPCComPeer)server,
          om);
    if (getLoggingLevel() >= 3L)
      doLogMessage(getName(), 3L, "Sending response for server instance" + (server == null ? "null" : server.toString()) + " to client: " + (server == null ? "null" : server.sourceURL()));
    m_parentEndpoint.postEvent(event);
    if (getLoggingLevel() >= 5L)
      doLogMessage(getName(), 5L, "Posting response from message handler: " + (handler == null ? "null" : handler.toString()) + " for request: " + (rqstId == null ? "null":rqstId) + " and server: " + (server == null ? "null" : server.toString()) + " to endpoint: " + (m_parentEndpoint == null ? "null" : m_parentEndpoint.toString()));

  }

  /**
   * Client-side callback delivery. Only one handler runs: the client's own if set, otherwise the
   * manager's default. A reply is posted only when the incoming message asks for one.
   */
  protected void callbackHandlers(IIPCInputMessage msg, IIPCClient client, String rqstId)
      throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "callbackHandlers(" + (msg == null ? "null" : msg.toString()) + "," + (client == null ? "null":client.toString()) + "," + (rqstId == null ? "null" : rqstId) + ")");
    if (getLoggingLevel() >= 3L)
      doLogMessage(getName(), 3L, "Calling callback handlers for client instance" + (client == null ? "null" : client.toString()));
    IIPCClientManager clientManager = client.parentManager();
    IIPCCallbackHandler defaultHandler = clientManager.getDefaultCallbackHandler();
    IIPCCallbackHandler handler = client.getCallbackHandler();
    int childMsgType = msg.bodyMsgID();
    // Same body rebuild as the server path, with the client acting as the message factory.
    IIPCInputMessage appMsg = client.newInputMessage((short)childMsgType, 0L, 0L);
    if(msg.getBufferInputStream() != null)
      appMsg.readFrom((IPCBufferInputStream)msg.getBufferInputStream());
    IIPCOutputMessage outMsg = null;
    // The client's handler takes precedence. The manager default is not also called, so it only
    // covers clients that have no handler.
    if(handler != null)
    {
      outMsg = handler.handleCallback(client, appMsg);
      if (getLoggingLevel() >= 5L)
        doLogMessage(getName(), 5L, "Called message handler: " + (handler == null ? "null" : handler.toString()) + " for request: " + (rqstId == null ? "null":rqstId) + " passed message of type: " + (appMsg == null ? "null" : appMsg.toString()));

    }
    else
    if(defaultHandler != null)
    {
      outMsg = defaultHandler.handleCallback(client, appMsg);
      if (getLoggingLevel() >= 5L)
        doLogMessage(getName(), 5L, "Called default message handler: " + (defaultHandler == null ? "null" : defaultHandler.toString()) + " for request: " + (rqstId == null ? "null":rqstId) + " passed message of type: " + (appMsg == null ? "null" : appMsg.toString()));

    }
    // Only a flag of exactly 1 produces a reply. For any other value the handler's result is
    // discarded and nothing is posted.
    if(msg.responseFlag() == 1L)
    {
      // outMsg is null if neither handler exists, and the reply is still sent with that null body.
      IPCComOutputMessage om = createCallbackRespMsg(client, outMsg, rqstId);
      IPCComEvent event =
        new IPCComEvent(
            10,
            rqstId,
            m_parentEndpoint.threadUUID(),
            (IPCComPeer)client,
            om);
      if (getLoggingLevel() >= 3L)
        doLogMessage(getName(), 3L, "Sending callback response for client instance" + (client == null ? "null" : client.toString()) + " to client: " + (client == null ? "null" : client.serverID()));
      m_parentEndpoint.postEvent(event);
      if (getLoggingLevel() >= 5L)
        doLogMessage(getName(), 5L, "Posting response from callback handler: " + (handler == null ? "null" : handler.toString()) + " for request: " + (rqstId == null ? "null":rqstId) + " and client: " + (client == null ? "null" : client.toString()) + " to endpoint: " + (m_parentEndpoint == null ? "null" : m_parentEndpoint.toString()));

    }
  }

  /**
   * Delivers the body of an async reply to the client's async response handler. Nothing is posted
   * back, and a missing handler means the message is dropped after decoding.
   */
  protected void asyncResponseHandlers(IIPCInputMessage msg, IIPCClient client, String rqstId)
      throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 5L, "asyncResponseHandlers(" + (msg == null ? "null":msg.toString()) + "," + (client == null ? "null":client.toString()) + "," + (rqstId == null ? "null":rqstId) + ")");
    if (getLoggingLevel() >= 3L)
      doLogMessage(getName(), 3L, "Calling async response handlers for client instance" + (client == null ? "null" : client.toString()));
    IIPCAsyncResponseHandler handler = client.getAsyncResponseHandler();
    int childMsgType = msg.bodyMsgID();
    // Decoded even when no handler is set, so a malformed body still raises its error here.
    IIPCInputMessage appMsg = client.newInputMessage((short)childMsgType, 0L, 0L);
    if(msg.getBufferInputStream() != null)
      appMsg.readFrom((IPCBufferInputStream)msg.getBufferInputStream());
    if(handler != null)
    {
      handler.handleResponse(client, appMsg);
      if (getLoggingLevel() >= 5L)
        doLogMessage(getName(), 5L, "Called async response handler: " + (handler == null ? "null" : handler.toString()) + " for request: " + (rqstId == null ? "null":rqstId) + " and client: " + (client == null ? "null" : client.toString()) + " passed message of type: " + (appMsg == null ? "null" : appMsg.toString()));

    }
  }

  /**
   * Delivers a reply to an earlier callback to the server instance's async response handler. No
   * message is sent back from this path.
   */
  protected void callbackResponseHandlers(IIPCInputMessage msg, IIPCServer server, String rqstId)
      throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "callbackResponseHandlers(" + (msg == null ? "null":msg.toString()) + "," + (server == null?"null":server.toString()) + "," + (rqstId == null ? "null":rqstId) + ")");
    if (getLoggingLevel() >= 3L)
      doLogMessage(getName(), 3L, "Calling callback response handlers for server instance" + (server == null?"null":server.toString()));
    // The server uses the same IIPCAsyncResponseHandler interface as the client side.
    IIPCAsyncResponseHandler handler = server.getAsyncResponseHandler();
    int childMsgType = msg.bodyMsgID();
    IIPCInputMessage appMsg = server.newInputMessage((short)childMsgType, 0L, 0L);
    if(msg.getBufferInputStream() != null)
      appMsg.readFrom((IPCBufferInputStream)msg.getBufferInputStream());
    if(handler != null)
    {
      handler.handleResponse(server, appMsg);
      if (getLoggingLevel() >= 5L)
        doLogMessage(getName(), 5L, "Called async response handler: " + (handler == null ? "null" : handler.toString()) + " for request: " + (rqstId == null ? "null" : rqstId) + " and server: " + (server == null ? "null" : server.toString()) + " passed message of type: " + (appMsg == null ? "null":appMsg.toString()));

    }
  }

  /**
   * Builds the connect reply. A null server raises IPCException code 2. Otherwise the reply is
   * addressed from the server's sourceURL to its destinationURL under the request id, typed 2,
   * with status 200 when accepted and 404 otherwise.
   */
  protected IPCComOutputMessage createConnectRespMsg(IIPCServer server, boolean accepted, String requestID, String message)
      throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "createConnectRespMsg(" + (server == null ? "null" : server.toString()) + ", " + accepted + (requestID == null ? "null":requestID) + ", " + (message == null ? "null" : message) + ")");
    if (server  == null)
      throw new IPCException(2L, s_Facility, "Error: server instance is null");
    // An empty body: the reply carries only its header fields and the status.
    IPCOutputMessage msg = new IPCOutputMessage();
    IPCComOutputMessage oObj = new IPCComOutputMessage(server.sourceURL(), server.destinationURL(), (byte) 0,
            false, requestID);
    // The status is the only thing that differs between an accepted and a rejected connection.
    oObj.initComOutputMessage(2, 0L, (accepted? 200L:404L), msg, true);

    if (getLoggingLevel() >= 5L)
    {
      doLogMessage(getName(), 5L, "Sending connect response to destination url: " + (server.destinationURL() == null ? "null" : server.destinationURL()));
      doLogMessage(getName(), 4L, "Request id: " + (requestID == null ? "null" : requestID));
      doLogMessage(getName(), 4L, "From server instance: " + (server == null ? "null" : server.toString()));
      doLogMessage(getName(), 4L, "Accept connection flag is: " + accepted);
    }
    return oObj;
  }

  /**
   * Writes a connect reply straight into a buffer stream as numbered items: type, request id, both
   * URLs, an optional message length, then the status. Accepted writes 200 under item 6 and
   * rejected writes 404 under item 82. The length item is written only when message is non-null.
   */
  protected IPCBufferOutputStream createConnectRespMsgOLD(IIPCServer server, boolean accepted, String requestID, String message)
      throws IPCException
  {
    IPCBufferOutputStream oStream = new IPCBufferOutputStream();
    oStream.writeInt32Item(1, (byte) 0, 2);
    oStream.writeStringItem(2, (byte) 0, requestID, 268435456);
    oStream.writeStringItem(3, (byte) 0, server.sourceURL(), 268435456);
    oStream.writeStringItem(4, (byte) 0, server.destinationURL(), 268435456);
    if(message != null)
      oStream.writeInt64Item(7, (byte) 0, message.length());
    if(accepted)
        oStream.writeInt64Item(6, (byte) 0, 200L);
    else
        oStream.writeInt64Item(82, (byte) 0, 404L);
    return oStream;
  }

  /**
   * Wraps the handler's output, which may be null, as the body of a type 6 reply addressed from
   * sourceURL to destinationURL. A null server raises IPCException code 2.
   */
  protected IPCComOutputMessage createAsyncRespMsg(IIPCServer server, IIPCOutputMessage msg, String requestID)
      throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "createAsyncRespMsg(" + (server == null ? "null" : server.toString()) + ", " + (msg == null ? "null" : msg.toString()) + ", " + (requestID == null ? "null":requestID) + ")");
    if (server  == null)
      throw new IPCException(2L, s_Facility, "Error: server instance is null");
    IPCComOutputMessage oObj = new IPCComOutputMessage(server.sourceURL(), server.destinationURL(), (byte) 0,
           false, requestID);
    oObj.initComOutputMessage(6, 0L, 0L, msg,true);
    return oObj;
  }

  /**
   * Callback replies travel from the client back to its server, so they are addressed from
   * serverID to clientID and typed 10. A null client raises IPCException code 2.
   */
  protected IPCComOutputMessage createCallbackRespMsg(IIPCClient client, IIPCOutputMessage msg, String requestID)
      throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "createCallbackRespMsg(" + (client == null ? "null" : client.toString()) + ", " + (msg == null ? "null" : msg.toString()) + ", " + (requestID == null ? "null":requestID) + ")");
    if (client  == null)
      throw new IPCException(2L, s_Facility, "Error: client instance is null");
    IPCComOutputMessage oObj = new IPCComOutputMessage(client.serverID(), client.clientID(), (byte) 0,
           false, requestID);
    oObj.initComOutputMessage(10, 0L, 0L, msg,true);
    return oObj;
  }

  /**
   * Server-side disconnect reply with no body, typed 4 and addressed like the other server
   * replies. A null server raises IPCException code 2.
   */
  protected IPCComOutputMessage createDisconnectRespMsg(IIPCServer server, String requestID, String message)
      throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "createDisconnectRespMsg(" + (server == null ? "null" : server.toString()) + ", " + (requestID == null ? "null" : requestID) + ")");
    if (server  == null)
      throw new IPCException(2L, s_Facility, "Error: server instance is null");
    IPCComOutputMessage oObj = new IPCComOutputMessage(server.sourceURL(), server.destinationURL(), (byte) 0,
           false, requestID);
    oObj.initComOutputMessage(4, 0L, 0L, null, true);
    return oObj;
  }

  /**
   * Client-side overload, typed 31 and addressed from clientID to serverID. Java picks between the
   * two overloads from the declared type of the peer argument.
   */
  protected IPCComOutputMessage createDisconnectRespMsg(IIPCClient client, String requestID, String message)
      throws IPCException
  {
    if (getLoggingLevel() >= 4L)
      doLogMessage(getName(), 4L, "createDisconnectRespMsg(" + (client == null ? "null" :client.toString())+ ", " + (requestID == null ? "null" : requestID) + ")");
    if (client  == null)
      throw new IPCException(2L, s_Facility, "Error: client instance is null");
    IPCComOutputMessage oObj = new IPCComOutputMessage(client.clientID(), client.serverID(), (byte) 0,
           false, requestID);
    oObj.initComOutputMessage(31, 0L, 0L, null, true);
    return oObj;
  }

  /**
   * All three log helpers forward to the endpoint. Before initialize they drop their input
   * silently.
   */
  protected void doLogMessage(String ipccomFacilityName, long ipccomErrorLevel, String ipccomMessageDetail)
  {
    if(m_parentEndpoint != null)
      m_parentEndpoint.doLogMessage(ipccomFacilityName, ipccomErrorLevel, ipccomMessageDetail);
  }

  protected void doLogError(String ipccomFacilityName, long ipccomErrorNumber, long ipccomErrorLevel, String ipccomErrorDetail)
  {
    if(m_parentEndpoint != null)
      m_parentEndpoint.doLogError(ipccomFacilityName, ipccomErrorNumber, ipccomErrorLevel, ipccomErrorDetail);
  }

  protected void doLogException(String ipccomFacilityName, long ipccomErrorNumber, long ipccomErrorLevel, Exception ipccomExceptionDetail)
  {
    if(m_parentEndpoint != null)
      m_parentEndpoint.doLogException(ipccomFacilityName, ipccomErrorNumber, ipccomErrorLevel, ipccomExceptionDetail);
  }

  /**
   * Returns the endpoint's level, or 0 when there is no endpoint or asking it throws. At 0, every
   * "level >= n" guard in this class is false, so the trace and detail lines are skipped.
   */
  protected long getLoggingLevel()
  {
    long ll = 0L;
    if (m_parentEndpoint != null)
    {
      try
      {
        ll = m_parentEndpoint.getLoggingLevel();
      }
      catch(Exception exc)
      {
         // ignored; the level stays at 0
      }
    }
    return ll;
  }

  /**
   * Takes the current counter value for the name and only then advances it, so names run 1, 2, 3
   * in order of construction.
   */
  private static String newThreadName() {
    String name = "IPCHandlerThread - " + s_instanceID;
    incrementInstanceCount();
    return name;
  }

  /**
   * The increment runs under the class lock.
   */
  private static void incrementInstanceCount()
  {
    synchronized(IPCHandlerThread.class)
    {
      s_instanceID++;
    }
  }

}
