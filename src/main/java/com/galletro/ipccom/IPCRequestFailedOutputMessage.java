/*
 * Output-side message for a failed request, whose single marshalled field carries the failure
 * reason.
 */
package com.galletro.ipccom;

import java.util.Properties;

public class IPCRequestFailedOutputMessage extends IPCOutputMessage implements IIPCMarshall {

  public String  m_failureReason;
  
  /**
   * Maps field name m_failureReason to wire tag "1", the reverse of the input message's table; it
   * is built in the instance initializer, after super() returns.
   */
  public final Properties m_ipcMarshallFields;
  {
    m_failureReason = null;
    
    m_ipcMarshallFields = 
      new Properties() { 
      private static final long serialVersionUID = 1L;
      {
        setProperty("m_failureReason", "1");
      } 
    };
    
  };
  
  public IPCRequestFailedOutputMessage() {
    super();
  }
  
  public IPCRequestFailedOutputMessage(String msgSrcURL, String msgDestURL,
                                       byte msgLevel, boolean inputMessage, String msgNumber) {
    super(msgSrcURL, msgDestURL, msgLevel, inputMessage, msgNumber);
  }
} // end of IPCRequestFailedOutputMessage class
