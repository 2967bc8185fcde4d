/*
 * Runnable endpoint thread, identified by a UUID string, that accepts events and processes them.
 */
package com.galletro.ipccom;

public interface IIPCComThread extends Runnable {
	
	public void postEvent(IIPCComEvent event) throws IPCException;
	
	public void sendEvent(IIPCComEvent event) throws IPCException;
	
	public void processEvents();
	
	public String threadUUID();
	
	public void stopThread();

}
