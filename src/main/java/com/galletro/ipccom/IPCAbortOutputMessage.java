/*
 * The output counterpart of the abort message, carrying one m_abortDetails string.
 * m_ipcMarshallFields maps that field name to the position "1".
 */
package com.galletro.ipccom;

import java.util.Properties;

public class IPCAbortOutputMessage
  extends IPCOutputMessage
  implements IIPCMarshall
{
  public String m_abortDetails = null;
  
  public IPCAbortOutputMessage()
  {}

  public IPCAbortOutputMessage(String msgSrcURL, String msgDestURL,
    byte   msgLevel, boolean inputMessage, String msgNumber)
  {
    super(msgSrcURL, msgDestURL, msgLevel, inputMessage, msgNumber);
  }
  
  // Contains the marshalling properties for the output message.
  public final Properties m_ipcMarshallFields = new Properties()
  {
    private static final long serialVersionUID = 1L;
    {
      // The key and value are the reverse of IPCAbortInputMessage's "1" to m_abortDetails entry.
      setProperty("m_abortDetails", "1");
    }
  };
}
