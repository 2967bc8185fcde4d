/*
 * Refers to a variable by name only. It is visited as a node, compared and printed by that name,
 * and crosses IPC as the id 7 followed by the name as a string item.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class VariableReferenceExpression extends CodeExpression {
    private String variableName;

    public VariableReferenceExpression() {
        super();
    }

    public VariableReferenceExpression(String _name) {
        this();
        setVariableName(_name);
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    /**
     * Follows the same order as the other nodes: preVisit, then visit, then the children from
     * getChildren, then postVisit unless the visitor reports done.
     */
    public void accept(CodeDomVisitor v) {
        boolean visitIt = v.preVisit(this);
        if (visitIt && !v.isDone()) {
            visitIt = v.visit(this);
            if (visitIt && !v.isDone()) {
                CodeObject[] children = getChildren();
                for (CodeObject child : children) {
                    if (child != null)
                        child.accept(v);

                    if (v.isDone())
                        break;
                }
            }
            if (!v.isDone())
                v.postVisit(this);
        }
    }

    public short getType() {
        return 7;
    }

    public void marshall(IIPCOutputMessage msg) throws IPCException {
        IIPCBufferOutputStream bufStream = msg.getBufferOutputStream();
        bufStream.writeInt16Item(0, (byte) 0, getType());
        // The name is the only payload and comes right after the id.
        bufStream.writeStringItem(0, (byte) 0, variableName, 301989888);
    }

    public void unmarshall(IIPCInputMessage msg) throws IPCException {
        IIPCBufferInputStream bufStream = msg.getBufferInputStream();
        short receivedId = bufStream.readInt16Item();
        short expectedId = getType();
        // A different id means the stream holds another kind of node; the exception is thrown
        // before variableName is touched.
        if (receivedId != expectedId) {
            throw new IPCException(0L, getClass().getName(), "id should have been "
                    + expectedId + " received " + receivedId);
        }
        variableName = bufStream.readStringItem();
    }

    public boolean equals(Object o) {
        if (o instanceof VariableReferenceExpression) {
            VariableReferenceExpression variableRef = (VariableReferenceExpression) o;
            // Compares names exactly and case-sensitively, so "count" and "Count" are not equal.
            return variableRef.getVariableName().equals(variableName);
        }
        return false;
    }

    public String toString() {
        // Returns the bare name, which is null if none was set.
        return this.variableName;
    }
}
