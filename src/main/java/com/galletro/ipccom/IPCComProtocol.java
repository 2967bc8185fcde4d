/*
 * Integer codes 0 to 7 for the states of an IPC connection, running from disconnected through
 * connect requests, idle, reading, writing and abort to a disconnect request.
 */
package com.galletro.ipccom;

public class IPCComProtocol {

	
	public static final int IPCCOMSTATE_DISCONNECTED       = 0;
	
	public static final int IPCCOMSTATE_REQUESTCONNECT    = 1;
	
	public static final int IPCCOMSTATE_REQUESTREJECT     = 2; 
	
	public static final int IPCCOMSTATE_CONNECTIDLE       = 3;
	
	public static final int IPCCOMSTATE_CONNECTREADING    = 4; 
	
	public static final int IPCCOMSTATE_CONNECTWRITING    = 5;
	
	public static final int IPCCOMSTATE_CONNECTABORT      = 6;
	
	public static final int IPCCOMSTATE_REQUESTDISCONNECT = 7;
	
}
