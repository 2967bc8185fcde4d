/*
 * Outgoing connect message. m_ipcMarshallFields maps the field name clientCapabilities to element
 * tag "1", the same tag that IPCConnectInputMessage maps back to that field.
 */
package com.galletro.ipccom;

import java.util.Properties;

public class IPCConnectOutputMessage extends IPCOutputMessage implements
        IIPCMarshall {

    public IPCProperties clientCapabilities = null;

    public final Properties m_ipcMarshallFields = new Properties() {
        
		private static final long serialVersionUID = 1L;

		{
	          setProperty("clientCapabilities","1"); 
        }};


    public IPCConnectOutputMessage() {
        super();
    }

    public IPCConnectOutputMessage(String msgSrcURL, String msgDestURL,
            byte msgLevel, boolean inputMessage, String msgNumber) {
        super(msgSrcURL, msgDestURL, msgLevel, inputMessage, msgNumber);
    }

}
