/*
 * Incoming disconnect message carrying a reason and a response flag. m_ipcUnmarshallFields maps
 * tag "1" to m_disconnectReason and tag "2" to m_sendResponse, which defaults to true.
 */
package com.galletro.ipccom;

import java.util.Properties;

public class IPCDisconnectInputMessage extends IPCInputMessage implements
        IIPCUnmarshall {

    public String m_disconnectReason = null;
    
    public boolean m_sendResponse = true;
    
    public final Properties m_ipcUnmarshallFields = new Properties() {
        
		private static final long serialVersionUID = 1L;

		{
	          setProperty("1","m_disconnectReason");   
	          setProperty("2","m_sendResponse");   
        }};

    
    public IPCDisconnectInputMessage() {
        super();
    }

    public IPCDisconnectInputMessage(String msgSrcURL, String msgDestURL,
            byte msgLevel, boolean inputMessage, String msgNumber) {
        super(msgSrcURL, msgDestURL, msgLevel, inputMessage, msgNumber);
    }

}
