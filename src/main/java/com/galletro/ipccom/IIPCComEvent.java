/*
 * Read-only accessors for an event's id, payload, target, request id and peer.
 */
package com.galletro.ipccom;

public interface IIPCComEvent {
	
	public int eventId();
	
	public Object eventData();
	
	public String eventTarget();
	
	public String eventRequestId();
	
	public boolean hasData();
	
	public IPCComPeer eventPeerObject();
}
