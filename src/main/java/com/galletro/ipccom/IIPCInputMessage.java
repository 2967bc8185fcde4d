package com.galletro.ipccom;

import java.io.InputStream;

/**
 * <p>
 * The base object for all messages received by an endpoint. IPCInputMessage
 * defines a unified programming interface for the Progress Message Framework
 * Java Marshal subcomponent. This class provides a generic message object
 * (inherited by the Service's message type), mirroring the functionality of the
 * {@link com.galletro.ipccom.IIPCOutputMessage} object. There are some copying and specific instantiation
 * methods defined which allow for the use of the deeply-nested and object
 * polymorphic trees that will occur within an end-to-end application.
 * </p>
 * <p>
 * The IPC Message classes are described in
 * <a href="package-summary.html#base_classes">IPC Message Classes</a>.
 * </p>
 * 
 * @see com.galletro.ipccom.IIPCOutputMessage
 * @see com.galletro.ipccom.IIPCAsyncMessageHandler
 * @see com.galletro.ipccom.IPCException
 * 
 * @see #newOutputMessage
 * @see #fromByteArray
 * @see #readFrom
 * @see #getBufferInputStream
 * @see #getChildMessage
 * @see #properties
 * @see #unmarshallInputMessage(IIPCBufferInputStream)
 * @see #destinationID
 * @see #senderID
 * @see #messageBitMask
 * @see #messageID
 * @see #messageNumber
 * @see #messageStatus
 * @see #messageLength
 * @see #bodyMsgID
 * @see #responseFlag
 */
public  interface IIPCInputMessage extends IIPCMessage {

	/**
	 * <p>
	 * Creates a new output message object and uses it to set the message
	 * number, message id, source and destination identification values and
	 * response and status code fields.
	 * 
	 * </p>
	 * 
	 * @param id
	 *            The messageID value for the response message.
	 * @param modifier
	 *            The bitMask value for the response message.
	 * @param status
	 *            The status code for the response message.
	 * @returns The newly instantiated response message.
	 * @throws IPCException
	 */
	public IIPCOutputMessage newOutputMessage(short id, long modifier, long status) throws IPCException;
	
	/**
	 * Fills the message from its serialized byte form. Failure is reported as IPCException.
	 */
	public void fromByteArray(byte[] bytes) throws IPCException;
	
	/**
	 * Stream counterpart of fromByteArray. I/O failures surface as IPCException.
	 */
	public void readFrom(InputStream in) throws IPCException;
	
	/**
	 * Returns the buffer the message is read from. unmarshallInputMessage takes a buffer of this
	 * type to decode the items.
	 */
	public IIPCBufferInputStream getBufferInputStream() throws IPCException;
	
	/**
	 * Each read...Item call on the buffer takes the next item, so this must read items in exactly
	 * the order the sender wrote them.
	 */
	public void unmarshallInputMessage(IIPCBufferInputStream inb) throws IPCException;

    /**
     * For 4GL Callbacks, there is the possibility of an embedded message.
     * This method returns the embedded IPCInputMessage.
     *
     * @return A reference to the child message (as an IPCInputMessage).
          */
    public IIPCInputMessage getChildMessage() throws IPCException;
	
    /**
     * This method returns the Properties object from the IPCMessage.
     * 
     * @return The properties from the message
     */
    public IIPCProperties properties();
	
}
