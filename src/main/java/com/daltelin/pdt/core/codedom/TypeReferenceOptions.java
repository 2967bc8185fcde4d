/*
 * Holds an int of reference option flags, compared and hashed by that value and sent over IPC as
 * the id 60 followed by the value as a 32-bit int.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class TypeReferenceOptions extends CodeObject {
    /**
     * The two flags are distinct single bits, so both fit in one int: 1 | 2 gives 3.
     */
    public final static int GlobalTypeParameter = 0x00000001;

    public final static int GlobalReference = 0x00000002;

    private int value;

    /**
     * Leaves value at 0, where neither flag bit is set.
     */
    public TypeReferenceOptions() {
    }

    public TypeReferenceOptions(int value) {
        this.value = value;
    }

    /**
     * Two options are equal exactly when their values match, which agrees with hashCode returning
     * the value.
     */
    public boolean equals(Object o) {
        if (o instanceof TypeReferenceOptions) {
            if (this.value == ((TypeReferenceOptions) o).value)
                return true;
            else
                return false;
        }
        return false;
    }

    public int hashCode() {
        return this.value;
    }

    public short getType() {
        return 60;
    }

    public void marshall(IIPCOutputMessage msg) throws IPCException {
        IIPCBufferOutputStream bufStream = msg.getBufferOutputStream();
        bufStream.writeInt16Item(0, (byte) 0, getType());
        bufStream.writeInt32Item(0, (byte) 0, value);
    }

    public void unmarshall(IIPCInputMessage msg) throws IPCException {
        IIPCBufferInputStream bufStream = msg.getBufferInputStream();
        short receivedId = bufStream.readInt16Item();
        short expectedId = getType();
        if (receivedId != expectedId) {
            throw new IPCException(0L, getClass().getName(), "id should have been "
                    + expectedId + " received " + receivedId);
        }
        // Read as a 32-bit int straight into value, and only after the id check passes.
        value = bufStream.readInt32Item();
    }

}
