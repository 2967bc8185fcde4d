package com.galletro.ipccom;

/**
 * The base class for all message objects. This class provides all the common
 * methods required to support both direct and tunnelled message transport
 * between endpoints.
 */
public interface IIPCMessage {

	/**
     * This method is used to initialise IPCOutputMessage objects.
     *
     * @param msgId This is the message ID.
     * @param bodyId is the BodyMessageID field.
     * @param modifier describes the body message.
     */
	public void initOutputMessage(int msgId, long bodyId, long modifier) throws IPCException;
	
	/**
	 * Returns source identification value for this input message.
	 * 
	 * @returns The senderID String.
	 */
	public String senderID();

	/**
	 * Returns destination identification value for this input message.
	 * 
	 * @returns The destinationID String.
	 */
	public String destinationID();

	/**
	 * Returns message ID for this input message.
	 * 
	 * @returns The message ID.
	 */
	public int messageID();


	/**
	 * Returns the modifier bit mask for this input message.
	 * 
	 * @returns The message bit mask.
	 */
	public long messageBitMask();

	/**
	 * Returns status code value for this input message.
	 * 
	 * @returns An integer representing the message status (200 for a response).
	 */
	public long messageStatus();

	/**
	 * Returns message length for this input message.
	 * 
	 * @returns An integer representing the length (in bytes) of this message from the
	 * beginning of the body section.
	 */
	public long messageLength();

	/**
	 * Returns message number value for this input message.
	 * 
	 * @returns The messageNumber String.
	 */
	public String messageNumber();
	
	/**
	 * Returns the type of this input message, as it is identified inside
	 * a NEQM message.
	 * 
	 * @returns The bodyMsgID integer.
	 */
	public int bodyMsgID();

	/**
	 * Returns response flag value for this message.
	 * 
	 * @returns An integer containing bit flag that indicates whether or not a response
	 * is requested.
	 */
	public long responseFlag();

	
	
	
	

}
