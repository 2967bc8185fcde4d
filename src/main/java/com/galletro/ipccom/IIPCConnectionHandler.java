/*
 * Callbacks for a peer connecting, disconnecting or aborting. Disconnects and aborts pass the
 * connection id, while a connect returns a long instead.
 */
package com.galletro.ipccom;

public interface IIPCConnectionHandler {

	public void handleClientDisconnect(IIPCServer server, String connId) throws IPCException;
	
	public void handleClientAbort(IIPCServer server, String connId) throws IPCException;
	
	public void handleServerDisconnect(IIPCClient client, String connId) throws IPCException;
	
	public void handleServerAbort(IIPCClient client, String connId) throws IPCException;

	public long handleClientConnect(IIPCServer server)throws IPCException;	
	
}
