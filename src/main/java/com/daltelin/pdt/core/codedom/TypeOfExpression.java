/*
 * Models a type-of expression that wraps one TypeReference, which it shows to CodeDomVisitor walks
 * as its only child and carries over IPC. Marshalling writes this node's id, 33, and then lets the
 * reference write itself. Unmarshalling checks that id, builds a fresh TypeReference and hands it
 * the rest of the message, so both sides must keep the same order.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class TypeOfExpression extends CodeExpression {
    private TypeReference typeReference;

    public TypeOfExpression() {
        super();
    }

    /**
     * Builds the wrapped reference from a bare type name, with rank 0 and no type arguments.
     */
    public TypeOfExpression(String typeName) {
        this();
        this.typeReference = new TypeReference(typeName);
    }

    public TypeOfExpression(TypeReference _typeReference) {
        this();
        this.typeReference = _typeReference;
    }

    public TypeReference getTypeReference() {
        return typeReference;
    }

    public void setTypeReference(TypeReference typeReference) {
        this.typeReference = typeReference;
    }

    /**
     * preVisit gates the whole walk, and the child is only entered when visit also returns true;
     * postVisit still runs after a false visit unless the visitor reports itself done.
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

    public CodeObject[] getChildren() {
        // The single entry is null when the no-argument constructor was used and no setter was
        // called; accept skips null children.
        CodeObject[] children = { typeReference };
        return children;
    }

    public void marshall(IIPCOutputMessage msg) throws IPCException {
        IIPCBufferOutputStream bufStream = msg.getBufferOutputStream();
        bufStream.writeInt16Item(0, (byte) 0, getType());
        typeReference.marshall(msg);
    }

    public void unmarshall(IIPCInputMessage msg) throws IPCException {
        IIPCBufferInputStream bufStream = msg.getBufferInputStream();
        short receivedId = bufStream.readInt16Item();
        short expectedId = getType();
        if (receivedId != expectedId) {
            throw new IPCException(0L, getClass().getName(), "id should have been "
                    + expectedId + " received " + receivedId);
        }
        // A new reference replaces the current one, so nothing from an earlier reference carries
        // into the decoded one.
        typeReference = new TypeReference();
        typeReference.unmarshall(msg);
    }

    public short getType() {
        return 33;
    }

    public boolean equals(Object o) {
        if (o instanceof TypeOfExpression) {
            TypeOfExpression _typeOfExpr = (TypeOfExpression) o;
            // Equality is delegated to TypeReference.equals, which compares base type, array rank,
            // interface flag and options.
            return _typeOfExpr.getTypeReference().equals(typeReference);
        }
        return false;
    }
}
