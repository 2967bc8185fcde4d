/*
 * Holds string settings in a java.util.Properties that can be frozen: after lockProperties,
 * setProperty and load throw an IPCException, while getProperty, size and store keep working.
 * marshalData and unMarshalData turn the contents into, and back out of, one String made of key,
 * newline, value, blank-line records.
 */
package com.galletro.ipccom;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class IPCProperties implements IIPCProperties {
  
  
  private static final String PROPERTIES_FACILITY = "IPCProperties";
  /**
   * Starts false and is only set to true by lockProperties; nothing here clears it.
   */
  private boolean m_propertiesLocked;
  private Properties m_propertiesObj;
  
  public IPCProperties(){
    m_propertiesLocked = false;
    m_propertiesObj = new Properties();
  }
  
  public void setProperty(String propertyName, String propertyValue )
  throws IPCException
  {
    // The lock is checked before anything is written, so a locked object is left unchanged.
    if( this.islocked() ) throw new IPCException( 1L, 
                                                  PROPERTIES_FACILITY, 
                                                  "Error attempting to set property for LOCKED properties object" );
    
    m_propertiesObj.setProperty(propertyName, propertyValue);
  }
  
  public String getProperty(String propertyName)
  throws IPCException
  {
   return (String)m_propertiesObj.getProperty(propertyName);
  }
  
  public void lockProperties()
  {
   m_propertiesLocked = true; 
  }
  public boolean islocked(){
   return m_propertiesLocked;
  }

  public int size() {
    int size = 0;
    if(m_propertiesObj != null)
      size = m_propertiesObj.size();
    return size;
  }
  
  public void store(OutputStream out, String header)
  throws IPCException
  {
    if( out == null )
      throw new IPCException( 1L, 
                              PROPERTIES_FACILITY,
                              "Error attempting to store IPCProperties to a null output stream" );
    // Any failure from Properties.store is rethrown as an IPCException with code 1 and the cause's
    // message.
    try{
      m_propertiesObj.store( out, header );
    }
    catch( Exception ex ){
      throw new IPCException( 1L, 
                              PROPERTIES_FACILITY,
                              "Error attempting to store IPCProperties: " + ex.getMessage());
    }
  }
  
  public void load( InputStream in )
  throws IPCException
  {
    // The lock is tested before the stream, so a locked object given a null stream reports the
    // lock error.
    if( this.islocked() ) throw new IPCException( 1L, 
                                                  PROPERTIES_FACILITY, 
                                                  "Error attempting to load properties for LOCKED properties object" );
    
    if( in == null )
      throw new IPCException( 1L, 
                              PROPERTIES_FACILITY,
                              "Error attempting to load IPCProperties to a null input stream" );
    
    try{
      m_propertiesObj.load( in );
    }
    catch( Exception ex ){
      throw new IPCException( 1L, 
                              PROPERTIES_FACILITY,
                              "Error attempting to load IPCProperties: " + ex.getMessage());
    }
  }
  
  /**
   * Method which marshalls the memory structure of this object into a single
   * String
   *   
   * @return A String containing the marshalled contents of this object
   */
  public String marshalData(){
    // Each entry becomes key, newline, value, blank line, in the key order of the Properties
    // enumeration; for example {a=1} gives "a\n1\n\n", and an empty object gives "".
    String data = "";
    Enumeration keys = m_propertiesObj.keys();
    while( keys.hasMoreElements() ){
      String key = (String)keys.nextElement();
      data += key;
      data += "\n";
      String val = (String)m_propertiesObj.getProperty( key );
      data += val;
      data += "\n\n";
    }
    return data;
  }
  
  /**
   * Method which un-marshalls the marshalled contents into the memory structure
   * of this object
   *  
   * @param propertiesData The marshalled contents of an IPCProperties object
   */
  public void unMarshalData( String propertiesData )
  {
   String data = propertiesData;
   // Every record must end in a blank line: for "a\n1\n\n" the key is "a", the value is "1" and
   // data becomes "", which ends the loop; without the final "\n\n", indexOf returns -1 and
   // substring throws.
   while( data.length() > 0 )
   {
    // key
    int keyEnd = data.indexOf( "\n" );
    String key = data.substring( 0, keyEnd );
    data = data.substring( keyEnd + 1 );
    
    // val
    int valEnd = data.indexOf( "\n\n" );
    String val = data.substring( 0, valEnd );
    data = data.substring( valEnd + 2 );
    
    m_propertiesObj.setProperty( key, val );
   }    
   
  }
  
  /**
   * Method which displays the memory structure of this object as a String
   *  
   * @return A String containing the contents of this object
   */
  public String displayString()
  {
    String data = "";
    Enumeration keys = m_propertiesObj.keys();
    int loop = 0;
    while( keys.hasMoreElements() )
    {
     String key = (String)keys.nextElement();
     // loop only marks that the first key has been written, so ", " goes between entries and never
     // in front of the first; {a=1, b=2} gives "a: 1, b: 2" in enumeration order.
     if( loop > 0 ) // don't need a seperator for the first key
       data += ", ";
     else loop++;
     data += key;
     data += ": ";
     String val = (String)m_propertiesObj.getProperty( key );
     data += val;
    }
    return data;    
  }
}
