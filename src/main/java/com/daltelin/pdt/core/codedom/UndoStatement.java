/*
 * Represents an undo statement with an optional expression. It takes part in visitor walks and
 * renders as text, but it cannot be sent over IPC.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class UndoStatement extends CodeStatement {
    private CodeExpression undoExpression;

    public UndoStatement() {
        super();
    }

    /**
     * The argument becomes the undo expression, and it may be null.
     */
    public UndoStatement(CodeExpression label) {
        this();
        this.undoExpression = label;
    }

    /**
     * Throws on every call, before anything is written to the message.
     */
    public void marshall(IIPCOutputMessage msg) throws IPCException {
        String err = "cannot marshall undo statement in code dom";
        throw new IPCException(0L, getClass().getName(), err);
    }

    /**
     * Throws on every call, before anything is read from the message.
     */
    public void unmarshall(IIPCInputMessage msg) throws IPCException {
        String err = "cannot unmarshall undo statement in code dom";
        throw new IPCException(0L, getClass().getName(), err);
    }

    public short getType() {
        return 67;
    }

    public CodeExpression getUndoExpression() {
        return undoExpression;
    }

    public CodeObject[] getChildren() {
        // The only child may be null; accept skips it.
        CodeObject[] children = { undoExpression };

        return children;
    }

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

    /**
     * Gives "undo." when there is no expression; otherwise it adds ", ", the expression's text and
     * a period, for example "undo, x.".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("undo");
        if (undoExpression != null) {
            builder.append(", ");
            builder.append(undoExpression.toString());
        }
        builder.append('.');
        return builder.toString();
    }
}
