/*
 * Declares one server-side connection endpoint: its source and destination URLs and connection id,
 * handler registration for async messages, async responses, connections and callbacks, and
 * registration of message classes by number. It also declares the request, response and callback
 * operations on one connected client. It extends IIPCComThread, and it exposes its
 * IPCHandlerThread and the IIPCServerManager that owns it. initializeServer and cleanupServer
 * bracket its life. acceptConnection or rejectConnection settles an incoming connection, and
 * acceptedConnection and isConnected report on it.
 */
package com.galletro.ipccom;

public interface IIPCServer extends IIPCComThread
{
  public String destinationURL();
  public String sourceURL();
  public String connectionID();

  public void initializeServer() throws IPCException;
  public void cleanupServer();

  public IIPCServerManager parentServer();

  public IIPCAsyncMessageHandler
    registerAsyncMessageHandler(IIPCAsyncMessageHandler handler)
    throws IPCException;

  public boolean
    unregisterAsyncMessageHandler(IIPCAsyncMessageHandler handler)
    throws IPCException;

  public IIPCConnectionHandler
    registerConnectionHandler(IIPCConnectionHandler handler)
    throws IPCException;

  public boolean
    unregisterConnectionHandler(IIPCConnectionHandler handler)
    throws IPCException;
  
  public IIPCAsyncResponseHandler
    registerAsyncResponseHandler(IIPCAsyncResponseHandler handler)
    throws IPCException;
  
  public boolean
    unregisterAsyncResponseHandler(IIPCAsyncResponseHandler handler)
    throws IPCException;
  
  public IIPCAsyncMessageHandler getAsyncMessagehandler() throws IPCException;
  public IIPCAsyncResponseHandler getAsyncResponseHandler() throws IPCException;
  
  public IIPCCallbackHandler
    registerCallbackHandler(IIPCCallbackHandler handler)
    throws IPCException;

  /**
   * Message numbers are shorts, so they range from -32768 to 32767. The message class is named by
   * a string. The overloads with paramClassLoader take the loader as a plain Object, so no class
   * loader type is enforced at compile time.
   */
  public void registerInputMessage(short msgNumber, String instanceClass)
    throws IPCException;
  public void registerInputMessage(short msgNumber, String instanceClass,
    Object paramClassLoader)
    throws IPCException;
  public void registerOutputMessage(short msgNumber, String instanceClass)
    throws IPCException;
  public void registerOutputMessage(short msgNumber, String instanceClass,
    Object paramClassLoader)
    throws IPCException;

  /**
   * Unregistering takes only the message number and returns a boolean, unlike registering, which
   * returns nothing.
   */
  public boolean unregisterInputMessage(short msgNumber)
    throws IPCException;
  public boolean unregisterOutputMessage(short msgNumber)
    throws IPCException;

  public IIPCInputMessage waitForMessage(long timeOut)
    throws IPCException;

  public void sendResponse(IIPCOutputMessage msg)
    throws IPCException;
  
  public void acceptConnection()
    throws IPCException;

  public boolean acceptedConnection() throws IPCException;
  
  public void rejectConnection()
    throws IPCException;

  public void disconnect(boolean graceful, String reason)
    throws IPCException;
  
  /**
   * callbackToClient returns the client's reply as an input message, while callbackAsyncToClient
   * returns only a String in place of the reply.
   */
  public IIPCInputMessage callbackToClient(IIPCOutputMessage message,
    long timeOut)
    throws IPCException;

  public String callbackAsyncToClient(IIPCOutputMessage outMessage,
    long timeOut)
    throws IPCException;

  /**
   * Each factory method keys a message by message number, client id and call id. Callback and
   * response messages have matching dispose methods, but input messages have none declared here.
   */
  public IIPCOutputMessage newCallbackMessage(short msgNumber,
    long clientID, long callID)
    throws IPCException;

  public IIPCOutputMessage newResponseMessage(short msgNumber,
    long clientID, long callID)
    throws IPCException;

  public IIPCInputMessage newInputMessage(short msgNumber,
    long clientID, long callID)
    throws IPCException;

  public void disposeCallbackMessage(IIPCOutputMessage msg)
    throws IPCException;

  public void disposeResponseMessage(IIPCOutputMessage msg)
    throws IPCException;

  /**
   * The destination URL can be changed after creation, while the source URL and connection id have
   * only getters.
   */
  public void setDestinationURL(String url)
    throws IPCException;

  public IIPCProperties getClientProperties();
  public void setClientProperties(IIPCProperties clientProperties);

  public IPCHandlerThread getHandlerThread();
  
  public boolean isConnected();
}
