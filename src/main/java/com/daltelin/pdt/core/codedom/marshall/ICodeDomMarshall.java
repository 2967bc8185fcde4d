/*
 * Contract for objects that write themselves into an IPC output message and report a short type
 * code.
 */
package com.daltelin.pdt.core.codedom.marshall;

import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public interface ICodeDomMarshall {
	
	void marshall(IIPCOutputMessage pdo) throws IPCException;
	
	short getType();

}
