/*
 * Declares an empty marker interface that IPCAbortInputMessage implements.
 */
package com.galletro.ipccom;

public interface IIPCUnmarshall {}
