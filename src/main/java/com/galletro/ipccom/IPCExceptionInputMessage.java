/*
 * Incoming message that carries an IPCException. m_ipcUnmarshallFields maps tag "1" to
 * m_exception, which the one-argument constructor also sets directly.
 */
package com.galletro.ipccom;

import java.util.Properties;

public class IPCExceptionInputMessage extends IPCInputMessage implements
		IIPCUnmarshall {
	
	
		public IPCException m_exception = null;
		
		public final Properties m_ipcUnmarshallFields = new Properties() {
		        
			private static final long serialVersionUID = 1L;

			{
				  setProperty("1", "m_exception");  
	        }};
		
	public IPCExceptionInputMessage(){
		super();
	}
	
	public IPCExceptionInputMessage(IPCException e){
		super();
		m_exception = e;		
	}

	public IPCExceptionInputMessage(String msgSrcURL, String msgDestURL,
			byte msgLevel, boolean inputMessage, String msgNumber) {
		super(msgSrcURL, msgDestURL, msgLevel, inputMessage, msgNumber);
	}
	
	
}
