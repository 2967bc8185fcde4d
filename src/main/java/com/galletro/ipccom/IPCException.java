/*
 * Checked exception that adds an error number, such as an IPCError code, and the name of the
 * facility that raised it to the message and optional cause.
 */
package com.galletro.ipccom;

public class IPCException extends Exception implements IIPCException {
	
	private static final long serialVersionUID = 1L;
	
	private long m_lErrorNumber = 0;
	
	/**
	 * Only the no-argument constructor keeps this default and an error number of 0; the other
	 * constructors overwrite both.
	 */
	private String m_sFacilityName = "IPCCom";
	
	public IPCException(){
		super();
	}
	
	public IPCException(long errorNumber, String errorFactility, String message){
		super(message);
		m_lErrorNumber = errorNumber;
		m_sFacilityName = errorFactility;
	}
	
	public IPCException(long errorNumber, String errorFactility, String message, Throwable rootCause)
	{
		super(message, rootCause);
		m_lErrorNumber = errorNumber;
		m_sFacilityName = errorFactility;
		
	}
	
	
	public long errorNumber(){
		return m_lErrorNumber;
	}
	
	public String errorFacility(){
		return m_sFacilityName;
	}
	
}
