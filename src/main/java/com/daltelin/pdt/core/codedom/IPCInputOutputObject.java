package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCMarshall;
import com.galletro.ipccom.IIPCUnmarshall;

import java.util.Properties;

/**
 * Base class for IPC objects, keeping the maps between field names
 * and field numbers used for marshalling and unmarshalling.
 */
public class IPCInputOutputObject implements IIPCUnmarshall, IIPCMarshall 
{
	public Properties m_ipcUnmarshallFields;
	public Properties m_ipcMarshallFields;

	public IPCInputOutputObject()
	{
		m_ipcUnmarshallFields = new Properties();
		m_ipcMarshallFields = new Properties();
	}
	
	/**
	 * Keeps both directions. If a name is registered again with a new number, the old number still
	 * maps to that name for unmarshalling.
	 */
	protected void setField(String fieldName, String fieldNumber)
	{
		m_ipcMarshallFields.put(fieldName, fieldNumber);
		m_ipcUnmarshallFields.put(fieldNumber, fieldName);
	}
	
	/**
	 * Empty hook for subclasses.
	 */
	protected void prepareForIPC()
	{
	}
}
