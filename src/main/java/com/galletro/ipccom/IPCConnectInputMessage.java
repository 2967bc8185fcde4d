/*
 * Incoming connect message carrying the peer's client capabilities. m_ipcUnmarshallFields maps
 * element tag "1" to the clientCapabilities field, the reverse of the map in
 * IPCConnectOutputMessage.
 */
package com.galletro.ipccom;

import java.util.Properties;

public class IPCConnectInputMessage extends IPCInputMessage implements
        IIPCUnmarshall {

    public IPCProperties clientCapabilities = null;

    public final Properties m_ipcUnmarshallFields = new Properties() {
        
		private static final long serialVersionUID = 1L;

		{
	          setProperty("1","clientCapabilities");
        }};

    
    public IPCConnectInputMessage() {
        super();
    }

    public IPCConnectInputMessage(String msgSrcURL, String msgDestURL,
            byte msgLevel, boolean inputMessage, String msgNumber) {
        super(msgSrcURL, msgDestURL, msgLevel, inputMessage, msgNumber);
    }

    public void validate() {

    }
}
