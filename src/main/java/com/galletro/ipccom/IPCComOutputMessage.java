/*
 * Builds the outgoing envelope of an IPC message. initComOutputMessage fixes the header fields and
 * an optional child message. marshallOutputMessage then writes the header items into m_MsgStream
 * and appends the child's marshalled stream as the body, preceded by its length. If fromByteArray
 * or readFrom already filled m_MsgStream, the headers are appended after those bytes. Marshalling
 * happens only on the first marshallOutputMessage call; later calls return the same stream and
 * raise a counter.
 */
package com.galletro.ipccom;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.server.UID;

public class IPCComOutputMessage extends IPCMessage implements IIPCOutputMessage, IIPCMessageType{
	
	
	private static final String m_Facility = "IPCComOutputMessage";

	public boolean m_debug = false;

	
	private IIPCBufferOutputStream m_MsgStream = null;
	

	private IIPCBufferOutputStream m_ChildStream = null;
	
	private IIPCOutputMessage m_ChildObj = null;
	
	/**
	 * Counts marshallOutputMessage calls; headers and body are written only while it is 0, so
	 * repeated calls never add items to m_MsgStream twice.
	 */
	private int m_msgStreamRefCount = 0;
	
	/**
	 * Written as the last header item; stays 1 unless an initComOutputMessage overload that takes
	 * a response flag supplies another value.
	 */
	private long m_responseFlag = 1L;
	
	
	
	public IPCComOutputMessage(){}

	
	
	public IPCComOutputMessage(String msgSrcURL, String msgDestURL,  byte msgLevel,
								boolean inputMessage,  String msgNumber){
		m_MsgNumber = msgNumber;
        m_SrcID = msgSrcURL;        
		m_DestID = msgDestURL;        
		
		m_MsgLevel = msgLevel;
		m_IsInputMsg = inputMessage;

	}	
			
	/**
	 * Passing the literal false selects the boolean overload, so the child's message number is
	 * used and the response flag defaults to 1.
	 */
	public void initComOutputMessage(int msgType, long msgMask, long  msgStatus, IIPCOutputMessage outMessage){
		initComOutputMessage(msgType, msgMask, msgStatus, outMessage, false);
	}
	
	public void initComOutputMessage(int msgType, long msgMask, long msgStatus, IIPCOutputMessage outMessage,
			long responseFlag){
		initComOutputMessage(msgType, msgMask, msgStatus, outMessage, false, responseFlag);
	}
	
    public void initComOutputMessage(int msgType, long msgMask, long  msgStatus, IIPCOutputMessage outMessage,
                                     boolean saveMsgNumber) {
        initComOutputMessage(msgType, msgMask, msgStatus, outMessage, saveMsgNumber, 1L);
    }
	
    /**
     * The child's sender and destination replace the constructor's URLs only when non-empty, and
     * its number replaces m_MsgNumber unless saveMsgNumber is set. With no child, a fresh
     * java.rmi.server.UID string is used only if no number exists yet. The level is reset to 0
     * whatever the constructor set.
     */
    public void initComOutputMessage(int msgType, long msgMask, long  msgStatus, IIPCOutputMessage outMessage,
                                     boolean saveMsgNumber, long responseFlag) {
    	
		
    	m_IsInputMsg = true;
		m_MsgType      = msgType;
		m_MsgModifier = msgMask;
		m_MsgStatus   = msgStatus;
		m_IsInputMsg   = false;
		m_responseFlag = responseFlag;
		m_ChildObj     = outMessage;
		
		if (m_ChildObj != null) {
			if ((m_ChildObj.senderID() != null) && (m_ChildObj.senderID().length() > 0)) {
				m_SrcID = m_ChildObj.senderID();
			}
			if ((m_ChildObj.destinationID() != null) && (m_ChildObj.destinationID().length() > 0)) {
				m_DestID = m_ChildObj.destinationID();
			}
			if (! saveMsgNumber) {
				m_MsgNumber = m_ChildObj.messageNumber();
			}
			// Recorded so that the header's body-type item names the child's message ID.
			m_bodyMsgType = m_ChildObj.messageID();
		} else {
			if (m_MsgNumber == null) {
				m_MsgNumber = (new UID()).toString();
			}
		}
		m_MsgLevel = 0;
	}
	
	protected void finalize() throws Throwable {
		if (m_MsgStream != null) {
			m_MsgStream = null;
		}
		super.finalize();
	}


	

	/**
	 * Appends the bytes to m_MsgStream, creating it on first use; an IOException from the write is
	 * rethrown as a parameter error.
	 */
	public void fromByteArray(byte[] in) throws IPCException{
		if (in == null){
			throw new IPCException(IPCError.IPCError_ParameterError, m_Facility, "Null byte array parameter");
		}
		if(m_MsgStream == null) {
			m_MsgStream = new IPCBufferOutputStream();
		}
		try{
			m_MsgStream.write(in);
		}catch(IOException ioe){
			throw new IPCException(IPCError.IPCError_ParameterError, m_Facility, ioe.getMessage());
		}
	}
	

	/**
	 * Adopts the caller's stream as m_MsgStream; it must be an IPCBufferOutputStream or the cast
	 * throws ClassCastException.
	 */
	public void readFrom(OutputStream in) throws IPCException{
		if (in == null){
			throw new IPCException(IPCError.IPCError_ParameterError, m_Facility, "Null Output Stream parameter");
		}
		m_MsgStream = (IPCBufferOutputStream)in;
	}
	

	/**
	 * Creates the body stream lazily: the child's marshalled output when a child is set, otherwise
	 * an empty IPCBufferOutputStream. Later calls return the cached stream.
	 */
	public IIPCBufferOutputStream getBufferOutputStream() throws IPCException{
		if(m_ChildStream == null) {
			if(m_ChildObj == null) {
				m_ChildStream = new IPCBufferOutputStream();
			} else {
				m_ChildStream = m_ChildObj.marshallOutputMessage();
			}
		}
		return m_ChildStream;
	}
	
	public IIPCBufferOutputStream marshallOutputMessage() throws IPCException{
		if (m_msgStreamRefCount == 0) {
			marshallIPCOutputMessage();
			if (m_ChildObj != null) {
				// Marshals the child afresh and caches it in m_ChildStream, so the
				// getBufferOutputStream call below returns this same stream.
				m_ChildStream = m_ChildObj.marshallOutputMessage();
				IIPCBufferOutputStream oStream = getBufferOutputStream();
				if(m_debug) {
					System.out.println("IPCComOutputMessage-Marshalling message body of length " + oStream.length());
				}
				if(m_debug) {
					System.out.println("                                                count  " + oStream.itemCount());
				}
				// The body length goes in as an int64 item before the body buffer item, so the
				// length always precedes the body in the stream.
				m_MsgStream.writeInt64Item(IPCComMsgElem_BodyLength, (byte)0, oStream.length());
				m_MsgStream.writeMSGBufferItem(IPCComMsgElem_Body, (byte)0, oStream);
			}
		}
		m_msgStreamRefCount++;
		return m_MsgStream;
	}
	
	/**
	 * Writes the header items in a fixed order: type, number, source, destination, level,
	 * modifier, status, body type and response flag. The three string items are skipped when null,
	 * while the numeric items are always written, so with no child the body type is whatever
	 * m_bodyMsgType already holds.
	 */
	private void marshallIPCOutputMessage() throws IPCException{
		if(m_debug) {
			System.out.println("IPCComOutputMessage-Marshalling message headers ...");
		}
		if (m_MsgStream == null){
			m_MsgStream = new IPCBufferOutputStream();
		}
		
		
		m_MsgStream.writeInt32Item(IPCComMsgElem_MsgType, (byte)0,m_MsgType);
		if(m_debug) {
			System.out.println("     messageID " + m_MsgType);
		}
		if(m_MsgNumber != null) {
			m_MsgStream.writeStringItem(IPCComMsgElem_MsgNumber, (byte)0, m_MsgNumber, IPCComMsgDType_CString); 
			if(m_debug) {
				System.out.println("     message# " + m_MsgNumber);
			}
		}
		if(m_SrcID != null) {
			m_MsgStream.writeStringItem(IPCComMsgElem_SrcID, (byte)0, m_SrcID, IPCComMsgDType_CString);
			if(m_debug) {
				System.out.println("     srcURL   " + m_SrcID);
			}
		}
		if(m_DestID != null) {
			m_MsgStream.writeStringItem(IPCComMsgElem_DestID, (byte)0, m_DestID, IPCComMsgDType_CString);
			if(m_debug) {
				System.out.println("     destURL  " + m_DestID);
			}
		}
		m_MsgStream.writeInt32Item(IPCComMsgElem_Level, (byte)0, m_MsgLevel);
		if(m_debug) {
			System.out.println("     level#   " + m_MsgLevel);
		}
		
		m_MsgStream.writeInt64Item(IPCComMsgElem_MsgModifier, (byte)0, m_MsgModifier);
		if(m_debug) {
			System.out.println("     messageModifier " + m_MsgModifier);
		}
		
		m_MsgStream.writeInt64Item(IPCComMsgElem_StatusCode, (byte)0, m_MsgStatus);
		if(m_debug) {
			System.out.println("     messageStatus   " + m_MsgStatus);
		}
		
		m_MsgStream.writeInt32Item(IPCComMsgElem_BodyMsgType, (byte)0, m_bodyMsgType);
		if(m_debug) {
			System.out.println("     childMsgType   " + m_bodyMsgType);
		}
		
		m_MsgStream.writeInt64Item(IPCComMsgElem_ResponseFlag, (byte)0, m_responseFlag);
		if(m_debug) {
			System.out.println("     responseFlag " + m_responseFlag);
		}
	}
	
	
}
