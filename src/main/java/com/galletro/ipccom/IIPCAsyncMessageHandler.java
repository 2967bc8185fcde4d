package com.galletro.ipccom;

/**
* Provides a mechanism for attaching a closure to a message type. This
* enables (with user-supplied code) an action to be implemented when a
* message of a given type if received, and a response returned to the
* sender of the input message.
*/
public interface IIPCAsyncMessageHandler {
	
	/**
    * Called for each message to be handled. Clients of the message handler
    * supply implementations for this method, giving method-specific
    * behaviour for the processing actions.
    *
    * @param endPoint a reference to the endpoint that associates with both
    *                 the {@link IIPCServer} and {@link IIPCClient} that send
    *                 and receive the input and output messages respecitvely.
    *
    * @param inMsg The incomming {@link IIPCInputMessage} to be
    *              processed.
     *
    * @return An {@link IIPCOutputMessage} matching the expected
    *         response for this method. If the message fails (i.e. a
    *         {@link IPCException} is thrown), a response should still be
    *         returned, with the reponse element set to indicate the
    *         failure.
    *
    * @exception IPCException can be used to indicate a
    *            failure. The thrown exception should hold the message
    *            id, so that the appropriate response can be returned (if this
     *           is set, or can be retrieved, it should be included in the
    *            outgoing message).
    */
	public IIPCOutputMessage handleMessage(IIPCServer endPoint, IIPCInputMessage inMsg) throws IPCException;
}
