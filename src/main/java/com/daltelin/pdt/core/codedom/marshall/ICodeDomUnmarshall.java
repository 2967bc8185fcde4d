/*
 * Contract for objects that read their state back from an IPC input message.
 */
package com.daltelin.pdt.core.codedom.marshall;

import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IPCException;

public interface ICodeDomUnmarshall {
	
	void unmarshall(IIPCInputMessage pdi) throws IPCException;

}
