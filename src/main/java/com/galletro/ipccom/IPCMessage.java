package com.galletro.ipccom;

import java.rmi.server.UID;

/**
 *   The standard IPC base level message class used by the TCP/IP remoting
 *   infrastructure of the IPCCom framework. Base class for all IPC message
 *   classes.
 */
public class IPCMessage
implements IIPCMessage, IPCBufferItemType, IIPCMessageType
{
  // INTERNAL - MESSAGE AREA
  /** Indicates this message is a protocol-level message between peers for
    internal IPCCom protocol implementation. */
  final static protected byte C_IPCWIRE_PROTOCOL_MSG      = (byte)0;
  /** Indicates this message is a normal (default) user message - the
    message is NOT tunneled through a user defined protocol stack object. */
  final static protected byte C_USER_MSG                  = (byte)1;
  /** Indicates this message is tunneled through a user defined protocol
    stack object */
  final static protected byte C_USER_TUNNELED_MSG         = (byte)2;
  /** The message type (see IIPCMessageType) */
  protected int   m_MsgType       = 0;
  /** The message number (id) */
  protected String m_MsgNumber     = new String("");
  /** The transmitting source URL */
  protected String m_SrcID         = new String("");
  /** The intended destination's URL */
  protected String m_DestID        = new String("");
  /** The unique connection ID assigned to this connection for this client */
  protected String m_ConnID        = new String("");
  /** The user supplied message id code for this message (by IPCMsg system) */
  protected int   m_bodyMsgType   = 0;
  /** Message modifier (bit mask) */
  protected long  m_MsgModifier   = 0;
  /** Message status (user defined) */
  protected long  m_MsgStatus     = 0;
  /** Total message length */
  protected long  m_BodyLength    = 0;
  /** Message level (INTERNAL) */
  protected byte  m_MsgLevel      = (byte)0;
  /** Indication of  whether this is an INPUT message or an OUTPUT message */
  protected boolean m_IsInputMsg        = true;
  /** reference the parent peer object (used for protocol callbacks) */
  protected IPCComPeer m_parentPeerObj  = null;
  /** simple response value */
  protected long m_ResponseFlag = 1;

  /**
   * Default Constructor for an IPC Communication Message 
   */
  public IPCMessage()
  {
  } // end of constructor

  /**
   * Constructs an IPC Communication Message with the given header values
   */
  public IPCMessage(String msgSrcURL, String msgDestURL, String msgNumber, 
                       byte msgLevel, boolean inputMessage)
  {
    // set up the message defaults
    m_MsgNumber = msgNumber;
    // Fields not passed here keep their defaults: message type 0, empty connection ID, response
    // flag 1.
    m_SrcID     = msgSrcURL;
    m_DestID    = msgDestURL;
    m_MsgLevel  = msgLevel;
    m_IsInputMsg        = inputMessage;
    
  } // end of constructor

  /**
   * Finalizer - clears the message references
   */
  protected void finalize() throws Throwable {
    // clear string references for GC performance  
    m_MsgNumber = null;
    m_SrcID = null;
    m_DestID = null;
    m_ConnID = null;
    m_parentPeerObj = null;
    
    super.finalize();
  }
  
  /**
   * Initializes the header for an output message 
   */
  public void initOutputMessage(int msgType, long msgMask, long msgStatus) 
  throws IPCException
  {
    // setup message header
    m_IsInputMsg = false;
    // Switches this message to an output message even if it was constructed as input.
    m_MsgType        = msgType;
    m_MsgModifier    = msgMask;
    m_MsgStatus      = msgStatus;
    // Each call assigns a fresh number from java.rmi.server.UID, unique on the generating host,
    // replacing any number given to the constructor.
    m_MsgNumber      = new UID().toString();
    // The level is forced to 1 whatever was passed to the constructor.
    m_MsgLevel       = (byte)1;
  }

  /** 
   * Returns the SrcID for the message the sender
   *
   * @return String containing the senders ID
   */
  public String senderID()
  {
    return m_SrcID;
  }
  
  /** 
   * Returns the DestID for the message of the intended destination
   *
   * @return String containing the destination ID
   */
  public String destinationID()
  {
    return m_DestID;
  }
  
  /** 
   *  Returns the message type for this message (ID of message from transmitter)
   *
   * @return integer representing the messageID
   */
  public int messageID()
  {
    // This is the header message type, separate from the user-defined code returned by bodyMsgID.
    return m_MsgType;
  }
  
  /** 
   * Returns the message modifier for this message.
   *
   * @return long representing the messageBitMask
   */
  public long messageBitMask()
  {
    return m_MsgModifier;
  }
  
  /** 
   * Returns the message status for this message (defined by the application)
   *
   * @return long representing the messageStatus
   */
  public long messageStatus()
  {
    return m_MsgStatus;
  }
  
  /** 
   * Returns the length of this message in bytes.
   *
   * @return long representing the messageLength
   */
  public long messageLength()
  {
    return m_BodyLength;
  }
  
  /** 
   * Returns the unique message number for this message
   *
   * @return String representing the messageNumber
   */
  public String messageNumber()
  {
    return m_MsgNumber;
  }

  /** 
   *  Returns the connection ID associated with this message.
   *
   *  @return  String The connection ID associated with this message
	 */
  public String connectionID() {
    return m_ConnID;
  }

  /** 
   *  Returns the message ID the user defined.
   *
   * @return int representing the body MsgID value
   */
  public int bodyMsgID()
  {
    // Stays 0 unless a subclass assigns it, since no shown constructor sets it.
    return m_bodyMsgType;
  }

  /**
   * Returns the simple response flag of this message
   * 
   * @return flag indicating if this message was a simple response
   */
  public long responseFlag() {
    return m_ResponseFlag;
  }
}
