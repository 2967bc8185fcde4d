/*
 * Outgoing disconnect message. m_ipcMarshallFields maps m_disconnectReason to tag "1" and
 * m_sendResponse to tag "2", the same pairing that IPCDisconnectInputMessage reads back;
 * m_sendResponse starts as true.
 */
package com.galletro.ipccom;

import java.util.Properties;

public class IPCDisconnectOutputMessage extends IPCOutputMessage implements
        IIPCMarshall {

    public String m_disconnectReason = null;
    
    public boolean m_sendResponse = true;
    
    public final Properties m_ipcMarshallFields = new Properties() {
        
		private static final long serialVersionUID = 1L;

		{
	          setProperty("m_disconnectReason","1");   
	          setProperty("m_sendResponse","2");   
        }};


    public IPCDisconnectOutputMessage() {
        super();
    }

    public IPCDisconnectOutputMessage(String msgSrcURL, String msgDestURL,
            byte msgLevel, boolean inputMessage, String msgNumber) {
        super(msgSrcURL, msgDestURL, msgLevel, inputMessage, msgNumber);
    }

}
