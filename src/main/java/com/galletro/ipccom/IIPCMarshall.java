package com.galletro.ipccom;

/**
 * This interface is a marker interface for redefining toByteArray()
 * and fromByteArray() methods over an implement interface.
 * 
 * 
 */

public interface IIPCMarshall {
	
}
