package com.galletro.ipccom;

/**
 * A top-level interface to the Properties class, specialised for setting various
 * configuration options for IPC objects.
 * 
 */
public interface IIPCProperties {


	/**
	 * Sets a property key-value pair.
	 * 
		 * @param key
	 *            Key to set.
	 * @param val
	 *            Value for the key.
	 * 
	 */
	public void setProperty(String key, String val) throws com.galletro.ipccom.IPCException;

	/**
	 * Gets a property value, given a key.
	 * 
		 * @param key
	 *            String key.
	 * @return The key's value.
	 * 
	 */
	public String getProperty(String key) throws com.galletro.ipccom.IPCException;

	/**
	 * Lock the properties. When properties are locked, they can't be updated.
	 * 
	 */
	public void lockProperties();


	/**
	 * OutputStream Marshalled using Progress proprietary data marshalling
	 * This order that the properties are marshalled MUST BE THE SAME as the
	 * order in which they are unmarshalled.
	 * 
	 */

	public String marshalData();

	
	/**
	 * InputStream Marshalled using Progress proprietary data marshalling
	 * This order that the properties are unmarshalled MUST BE THE SAME as the
	 * order in which they are marshalled.
	 * 
	 */
	public void unMarshalData(String inData);


	/**
	 * Returns a string version of this object.
	 * 
	 */
	
	public String displayString();


	/**
	 * Count the number of properties in this object.
	 * 
	 */
	public int size();

}
