package com.galletro.ipccom;

/**
 * Calls back to client. Clients are required to implement the
 * <CODE>handleCallback</CODE> method to define requested behaviour for the
 * unsolicited method invocation issued by the IPCServer, to a running
 * IPCClient, via the parent client connection.
 * 
 * @see IIPCClient
 * @see IIPCInputMessage
 * @see IIPCOutputMessage
 * @see IIPCEndPoint
 * @see IIPCComThread
 * @see IIPCAsyncMessageHandler
 *  
 */

public interface IIPCCallbackHandler {

	
	/**
	 * Calls back to client. The method of the same name must implement
	 * client-side functionality.
	 * 
	 * @param endPoint The IPCClient that has parented the running method.
	 * @param msg The message instantiated by the method.
	 * @return The response message.
	 * @throws IPCException Custom exception.
	 * 
	 */
	public IIPCOutputMessage handleCallback(IIPCClient endPoint, IIPCInputMessage msg) throws IPCException;
}
