package com.galletro.ipccom;

import java.io.OutputStream;

/**
 * <p>
 * The base object for all messages transmitted by an endpoint. IPCOutputMessage
 * defines a unified programming interface for the Progress Message Framework
 * Java Marshal subcomponent. This class provides a generic message object
 * (inherited by the Service's message type), annotated by each method for the
 * request that is being modeled. Further, there are some copying and specific
 * instantiation methods defined which allow for the use of the deeply-nested
 * and object polymorphic trees that will occur within an end-to-end
 * application.
 * </p>
 * <p>
 * This interface is described in
 * <a href="package-summary.html#base_classes">IPC Message Classes</a>.
 * </p>
 * 
 * @see com.galletro.ipccom.IIPCInputMessage
 * 
 * @see #marshallOutputMessage
 * @see #destinationID
 * @see #messageBitMask
 * @see #messageID
 * @see #responseFlag
 */

public  interface IIPCOutputMessage extends IIPCMessage {


	/**
	 * Instantiates this IPCOutputBuffer to the values represented in inArr.
	 * This method can be used when the IPCOutputBuffer represenation has
	 * already been formed (into a byte array) and needs to be converted back
	 * into the object form.
	 * 
	 * @param inArr
	 *            An array of byte which will have been written to by the
	 *            toByteArray() method to form an IPCBufferOutput representation.
	 */
	public void fromByteArray(byte[] inArr) throws IPCException;


	/**
	 * Instantiates this message readFrom a DataInputStream. This method can be
	 * used in conjunction with writeTo(OutputStream). readFrom(writeTo(x)) and
	 * equivalent forms will write out and read in instances of x.
	 */
	public void readFrom(OutputStream out) throws IPCException;


	/**
	 * Returns the IPCOutputBuffer for this marshalled output message. The
	 * outputBuffer should be examined after marshallOutputMessage() has been
	 * called to generate the buffer- the buffer holds the representation of the
	 * marshalled message (as encoded by the 4GL).
	 * 
	 */
	public IIPCBufferOutputStream getBufferOutputStream() throws IPCException;

	/**
	 * Provides a marshalling mechanism that generates the output buffer
	 * for this message.
	 * 
	 */
	public IIPCBufferOutputStream marshallOutputMessage() throws IPCException;

}
