package com.galletro.ipccom;

/**
 * Defines a generialised method for processing a response that closes
 * an asynchronous message interaction.
 * 
 */
public interface IIPCAsyncResponseHandler {

	/**
    * Implementations of this called for each message to be handled. Clients of the
    * response handler supply implementations for this method, giving method-specific
    * behaviour for the processing actions. The input message
    * in this method is a response to a message previously sent using asynchronous ('no wait') semantics.
    *
    * @param endPoint a reference to the endpoint that associates with both
    *                 the {@link IIPCClient} and {@link IIPCServer} that send 
    *                 and receive the input message  respecitvely.
    *
    * @param inMsg The incomming {@link IIPCInputMessage} to be 
    *              processed.
     *
    * @exception IPCException can be used to indicate a
    *            failure. 
    */	
	public void handleResponse(IIPCClient endPoint, IIPCInputMessage inMsg) throws IPCException;

	/**
    * Implementations of this called for each message to be handled. Clients of the
    * response handler supply implementations for this method, giving method-specific
    * behaviour for the processing actions. The input message
    * in this method is a response to a message previously sent using asynchronous ('no wait') semantics.
    *
    * @param endPoint a reference to the endpoint that associates with both
    *                 the {@link IIPCClient} and {@link IIPCServer} that send 
    *                 and receive the input message  respecitvely.
    *
    * @param inMsg The incomming {@link IIPCInputMessage} to be 
    *              processed.
     *
    * @exception IPCException can be used to indicate a
    *            failure. 
    */	
	public void handleResponse(IIPCServer endPoint, IIPCInputMessage inMsg) throws IPCException;	
	
}
