package com.galletro.ipccom;

import java.io.IOException;
import java.io.InputStream;

/**
 ** Extends the IPCInputMessage class to implement functionality that is
 ** specific to IPCCom
 **
 **
 ** @see com.galletro.ipccom.IPCComOutputMessage
 **
 */
public 
class IPCComInputMessage           extends IPCInputMessage implements IIPCInputMessage,
                                                                      IIPCMessageType {

    // ------------------------------------- Public attributes -------------------------------

    public boolean m_debug                  = false;
    

    // ------------------------------------- Private attributes -------------------------------

    static final private String m_Facility = "IPCComInputMessage";
    /**
     * Incremented on each getBufferInputStream call and never decremented in this class. It counts
     * references handed out, not references still in use.
     */
    private int m_instreamRefCount = 0;

	// ------------------------------------- Public methods -------------------------------

    public 
    IPCComInputMessage() {
    	// Header fields keep their superclass defaults until fromByteArray or readFrom fills them
    	// in.
    	super();
    }

    /**
     * The level chosen here decides what dispatchMsg does with this message. Only level 0 is
     * unmarshalled; other levels throw, except for the four fragment message types.
     */
    public
    IPCComInputMessage(String msgSrcURL, String msgDestURL, byte msgLevel, boolean inputMessage, String msgNumber) {
        m_MsgNumber     = msgNumber;
        m_SrcID         = msgSrcURL;
        m_DestID        = msgDestURL;
        m_MsgLevel      = msgLevel;
        m_IsInputMsg    = inputMessage;
    }

    /**
     * The class named by messageClass, when it is non-null, replaces the default. It needs an
     * accessible no-argument constructor and must implement IIPCOutputMessage. A missing class, a
     * failed construction, a failed cast or a failure in initOutputMessage is wrapped as
     * IPCException -109.
     */
    public
    IIPCOutputMessage newOutputMessage(short messageID, long messageMask, long messageStatus, String messageClass) throws IPCException {
        IIPCOutputMessage retValue = null;
        String outMsgClass = "com.galletro.ipccom.IPCComOutputMessage";
        
        try {
            // get a new output obj
            if (messageClass != null) {
				outMsgClass = messageClass;
			} 
			retValue = (IIPCOutputMessage) Class.forName(outMsgClass).newInstance();
            // and init output msg attributes
            retValue.initOutputMessage(messageID, messageMask, messageStatus);
	    } catch (Exception e) {
	        throw new IPCException(-109L, m_Facility,
                			       "Cannot create output message class for message id " + messageID, e);
	    }
        return retValue;
    }

    /**
     ** fromByteArray method
     ** Unmarshalls a complete buffer to a message object.
     **
     ** @param byte [] byte array to write to this message object
     **
     */
    public 
    void fromByteArray(byte [] in) throws IPCException {
        // A null array is rejected with -103 before the current stream is touched, so the previous
        // buffer stays as it was.
        if (in == null) {
            throw new IPCException(-103L, m_Facility,
                                   "Null byte array parameter");
        }
		// The old stream is reset, not closed as in readFrom, and then replaced. An IOException
		// from reset becomes IPCException -103 and stops the call before a new buffer is built.
		this.resetMsgStream();
		m_MsgStream = new IPCBufferInputStream();
		m_MsgStream.fromByteArray(in);
		// Called once the whole array has been written and before dispatchMsg reads items back
		// from the stream.
		m_MsgStream.fromByteArrayFinalWrite();
        // unmarshall the obj ref
        this.dispatchMsg();
    }

    /**
     ** readFrom input messsage method
     ** Unmarshalls a complete buffer to a message object.
     **
     ** @param java.io.InputStream
     **
     */
    public 
    void readFrom(InputStream in) throws IPCException {
        // A null stream is rejected with -103 before the current buffer is closed.
        if (in == null) {
            throw new IPCException(-103L, m_Facility,
                                   "Null input stream parameter");
        }
        // The previous stream is closed and dropped, with close errors ignored, rather than reset
        // as in fromByteArray.
        this.closeMsgStream();
		m_MsgStream = new IPCBufferInputStream();
		m_MsgStream.readFrom(in);
        // unmarshall the obj ref
        this.dispatchMsg();
		// Reached only if dispatchMsg returns normally. An exception thrown while unmarshalling
		// leaves the stream without this reset.
		this.resetMsgStream();
    }

    /*
     ** Method to get the input message stream
     ** @return IIPCBufferInputStream
     */
    public 
    IIPCBufferInputStream getBufferInputStream() throws IPCException {
        // The body stream exists only after a body item has been unmarshalled; until then every
        // call fails with -107.
        if (m_ChildStream == null) {
            throw new IPCException(-107L, m_Facility,
                    "Attempt to obtain a reference to a null input stream");
        }
		// Every caller receives the same object, refreshed on each call, so callers share its
		// state.
		m_ChildStream.refresh();
        // increase stream reference count
        m_instreamRefCount++;
		return m_ChildStream;
    }

    /**
     ** unmarshallInputMessage()
     ** Unmarshall all but the body of the message.
     ** 
     */
    public
    void unmarshallInputMessage(IIPCBufferInputStream inBuffer) throws IPCException {
        // The inBuffer argument is not used; headers are always read from m_MsgStream.
        if (m_debug) 
            System.out.println("IPCComInputMessage-Unmarshalling IPCCom message ...");
        // unmarshall main transport headers
        this.unmarshallIPCComMsg();
    }

	// ------------------------------------- Protected methods -------------------------------

    
    /**
     ** unmarshallIPCComMsg
     ** It essentially "reads" items off the m_MsgStream
     ** and then unmarshalls those into out object's data members.
     ** 
     ** throws com.galletro.ipccom.IPCException
     ** 
     */
    protected
    void unmarshallIPCComMsg() throws IPCException {
        // Counts the seven header items: type, number, source, destination, modifier, status and
        // body length. A repeated tag is counted again, so the total can exceed seven.
        int requiredCount = 0;
        
        // read all the transport headers
        for (int i = 0; i < m_MsgStream.itemCount(); i++) {
            // The tag decides how the value is read. Each branch must use the matching width
            // (Int32, Int64 or String) to stay aligned with the item.
            int itemTag = m_MsgStream.itemTag();
            switch (itemTag) {
                case IPCComMsgElem_MsgType:  
                    //   int32 packet type
                    m_MsgType = m_MsgStream.readInt32Item();
                    //   count the required item
                    requiredCount++;
                    if (m_debug) 
                        System.out.println("                   Unmarshalling messageID " + m_MsgType);
                    break;   
                case IPCComMsgElem_MsgNumber:
                    //   string message number
                    m_MsgNumber = m_MsgStream.readStringItem();
                    //   count the required item
                    requiredCount++;
                    if (m_debug) 
                        System.out.println("                   Unmarshalling messageNumber " + m_MsgNumber);
                    break;
                case IPCComMsgElem_SrcID:       
                    //   string src id
                    m_SrcID = m_MsgStream.readStringItem();
                    //   count the required item
                    requiredCount++;
                    if (m_debug) 
                        System.out.println("                   Unmarshalling srcURL " + m_SrcID);
                    break;
                case IPCComMsgElem_DestID:		 	
                    //   string dest id
                    m_DestID = m_MsgStream.readStringItem();
                    //   count the required item
                    requiredCount++;
                    if (m_debug) 
                        System.out.println("                   Unmarshalling destURL " + m_DestID);
                    break;
                case IPCComMsgElem_MsgModifier:  
                    //   long msg modifier
                    m_MsgModifier = m_MsgStream.readInt64Item();
                    //   count the required item
                    requiredCount++;
                    if (m_debug) 
                        System.out.println("                   Unmarshalling messageMod " + m_MsgModifier);
                    break;
                case IPCComMsgElem_StatusCode:  
                    //   long status field
                    m_MsgStatus = m_MsgStream.readInt64Item();
                    //   count the required item
                    requiredCount++;
                    if (m_debug) 
                        System.out.println("                   Unmarshalling messageStatus " + m_MsgStatus);
                    break;
                case IPCComMsgElem_BodyLength:  
                    //   int64 body length
                    m_BodyLength = m_MsgStream.readInt64Item();
                    //   count the required item
                    requiredCount++;
                    if (m_debug) 
                        System.out.println("                   Unmarshalling body length " + m_BodyLength);
                    break;
                case IPCComMsgElem_Body:
                    // Only the first body item is kept; a later body item leaves m_ChildStream as
                    // it is. A null result from readMSGBufferItem is reported as -117.
                    if (m_ChildStream == null) {
                        //   instream buffer type
                        if (m_debug) 
                            System.out.println("                   Unmarshalling message body ...");
						m_ChildStream = m_MsgStream.readMSGBufferItem();
                        if (m_ChildStream == null) {
                            throw new IPCException(-117L, m_Facility,
                                "Error unmarshalling the IPCCom message body");
		                }
                        if (m_debug) 
                            System.out.println("                                length " + m_ChildStream.length());
                        if (m_debug) 
                            System.out.println("                                count  " + m_ChildStream.itemCount());
                     }
                    break;
                case IPCComMsgElem_Level:               
                    //   int32 directive level
                    m_MsgLevel = (byte) m_MsgStream.readInt32Item();
                    if (m_debug) 
                        System.out.println("                   Unmarshalling message level " + m_MsgLevel);
                    break;
                case IPCComMsgElem_BodyMsgType:
                    //   int32 xmit body messageId
                    m_bodyMsgType = m_MsgStream.readInt32Item();
                    if (m_debug) 
                        System.out.println("                   Unmarshalling body messageID " + m_bodyMsgType);
                    break;
                case IPCComMsgElem_Properties:
                    // Created on first use. Repeated property items are all passed to the same
                    // IPCProperties object.
                    if (m_properties == null) {
                        m_properties  = new IPCProperties();
                    }
                    m_properties.unMarshalData(m_MsgStream.readStringItem());
                    break;
                case IPCComMsgElem_ResponseFlag: 
                    //   byte response flag
                    m_ResponseFlag = (byte) m_MsgStream.readInt64Item();
                    if (m_debug) 
                        System.out.println("                   Unmarshalling message level " + m_ResponseFlag);
                    break;
                default:
                    if (m_debug) 
                        System.out.println("                   Unmarshalling unknown itemTag " + m_MsgStream.itemTag());
                    // TODO: store it in a list of unknown items to be <rePACK>ed later.
                    // for now, we just read it into a throwaway byte buffer
                    int unknownItemLength = m_MsgStream.itemLength();
                    // The length is checked before allocating, so a negative or oversized value
                    // fails with -117 instead of a NegativeArraySizeException or a huge array. The
                    // bound is the length of the whole stream.
                    if (unknownItemLength < 0 || unknownItemLength > m_MsgStream.length()) {
                        throw new IPCException(-117L, m_Facility,
                            "Invalid IPCCom message item length");
                    }
                    try {
                        byte [] bitBucket = new byte[unknownItemLength];
                        m_MsgStream.read(bitBucket);
                        // discard it!
                        bitBucket = null;
                    } catch (Exception e) {
                        // A failed read of an unknown item is only logged, and the loop goes on to
                        // the next item.
                        IPCComUtils.logExceptionStacktrace(e);
                    }
                    break;
            } // end switch itemTag
        } // end for

        // did we get all the required headers?
        if (7 < requiredCount) {
            throw new IPCException(-117L, m_Facility,
                "Insufficient required IPCCom message headers");
        }
    } // end unmarshallIPCComMsg

    /**
    **
    ** Unmarshall an application's message body; currently does nothing.
    **
    */
    protected
    void readIPCComUserMsg() {
    }


    /**
     * Does nothing when there is no stream. An IOException from reset is mapped to -103, carrying
     * the original message.
     */
    protected
    void resetMsgStream() throws IPCException {
        try {
            if (m_MsgStream != null) {
				m_MsgStream.reset();
            }
        } catch (IOException ioe) {
                throw new IPCException(-103L, m_Facility,
                                        ioe.getMessage());
        }
    }

    /**
    **
    ** Close a buffer stream for this message
    **
    */
    protected
    void closeMsgStream() {
        // Close errors are ignored and the field is cleared in any case, so a second call does
        // nothing.
        if (m_MsgStream != null) {
            try {
				m_MsgStream.close();
            } catch (IOException e) {}
            m_MsgStream = null;
        }
    }
    
    /**
     ** dispatchMsg
     **
     ** dispatch the message to the proper "unmarshall" method.
     **
     **/
    protected
    void dispatchMsg() throws IPCException {
        // message types 7, 8, 11 and 12 are not unmarshalled here
        if (IPCComMsg_SendFrag == m_MsgType || IPCComMsg_SendFragResp == m_MsgType ||
               IPCComMsg_CallbackFrag == m_MsgType || IPCComMsg_CallbackFragResp  == m_MsgType) {
            // nothing to do

        } else {
            // unmarshall everything else to an IPCInputMessage 
            switch(m_MsgLevel) {
                // Only level 0 is unmarshalled. Levels 1 and 2, and any other byte value, throw
                // -110. The four fragment types skip this level check entirely.
                case 0:
                    this.unmarshallInputMessage(m_MsgStream);
                    break;
                case 1:
                case 2:
                default:
                    throw new IPCException(-110L, m_Facility,
                        "Attempting to unmarshall an IPCInputMessage in an IPCComInputMessage");      
            }                         
        }
    }
    
}
