/*
 * An input message whose only field is the abort-details string. m_ipcUnmarshallFields maps the
 * position "1" to the field name m_abortDetails, which is the reverse direction of the map in
 * IPCAbortOutputMessage.
 */
package com.galletro.ipccom;

import java.util.Properties;

public class IPCAbortInputMessage
  extends IPCInputMessage
  implements IIPCUnmarshall
{
  public String m_abortDetails = null;
  
  public IPCAbortInputMessage()
  {}

  public IPCAbortInputMessage(String msgSrcURL, String msgDestURL,
    byte   msgLevel, boolean inputMessage, String msgNumber)
  {
    super(msgSrcURL, msgDestURL, msgLevel, inputMessage, msgNumber);
  }
  
  // Contains the unmarshalling properties for the input message.
  public final Properties m_ipcUnmarshallFields = new Properties()
  {
    private static final long serialVersionUID = 1L;
    {
      // The key is the position and the value is the field name.
      setProperty("1", "m_abortDetails");
    }
  };	
}
