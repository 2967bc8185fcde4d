/*
 * Input-side message for a failed request, whose single unmarshalled field carries the failure
 * reason.
 */
package com.galletro.ipccom;

import java.util.Properties;

public class IPCRequestFailedInputMessage extends IPCInputMessage implements IIPCUnmarshall{
  
  public String m_failureReason;
  
  /**
   * Maps wire tag "1" to the field name m_failureReason; it is filled by an anonymous Properties
   * subclass and built in the instance initializer, after super() returns.
   */
  public final Properties m_ipcUnmarshallFields;
  {
    m_failureReason = null;
    
    m_ipcUnmarshallFields = 
      new Properties() { 
      private static final long serialVersionUID = 1L;
      {
        setProperty("1", "m_failureReason");
      } 
    };
  }
  
  public IPCRequestFailedInputMessage() {
  super();
}

  public IPCRequestFailedInputMessage(String msgSrcURL, String msgDestURL,
                                         byte msgLevel, boolean inputMessage, String msgNumber) {
    super(msgSrcURL, msgDestURL, msgLevel, inputMessage, msgNumber);
  }

} // end of IPCRequestFailedInputMessage class
