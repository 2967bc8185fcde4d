/*
 * Holds a generic type parameter: its name, its constraint types, its attributes and a
 * constructor-constraint flag. Visitor walks see two children, each a CodeObjectCollection
 * wrapping one of the lists. Marshalling writes the id 43, the name, the constraints, the
 * attributes and finally the flag. Unmarshalling reads them back in that same order, so a new
 * field has to be added at the same position on both sides.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic type parameter with its constraints and custom attributes.
 */
public class TypeParameter extends CodeObject {
    /**
     * Starts as an empty list, so getChildren and marshall can wrap it without first creating one.
     */
    private List<TypeReference> constraints = new ArrayList<TypeReference>();

    private List<AttributeDeclaration> customAttributes = new ArrayList<AttributeDeclaration>();

    /**
     * Sent as the last item of the message, after both collections.
     */
    private boolean hasConstructorConstraint;

    private String name;

    public List<TypeReference> getConstraints() {
        return constraints;
    }

    public void setConstraints(List<TypeReference> constraints) {
        this.constraints = constraints;
    }

    public List<AttributeDeclaration> getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(List<AttributeDeclaration> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public boolean isHasConstructorConstraint() {
        return hasConstructorConstraint;
    }

    public void setHasConstructorConstraint(boolean hasConstructorConstraint) {
        this.hasConstructorConstraint = hasConstructorConstraint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The constraints collection is visited before the attributes collection; if the visitor
     * reports done while inside the constraints, the attributes are not visited and postVisit is
     * skipped.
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
        // New wrappers are made on each call, and their order here sets the order of visiting.
        CodeObject[] children = { new CodeObjectCollection<TypeReference>(constraints),
                new CodeObjectCollection<AttributeDeclaration>(customAttributes) };
        return children;
    }

    public short getType() {
        return 43;
    }

    public void marshall(IIPCOutputMessage msg) throws IPCException {
        IIPCBufferOutputStream bufStream = msg.getBufferOutputStream();
        // The id goes first so that unmarshall can reject a stream that does not hold a type
        // parameter.
        bufStream.writeInt16Item(0, (byte) 0, getType());
        bufStream.writeStringItem(0, (byte) 0, name, 301989888);

        CodeObjectCollection<TypeReference> _constraints = new CodeObjectCollection<TypeReference>(constraints);
        _constraints.marshall(msg);

        CodeObjectCollection<AttributeDeclaration> _attdecls = new CodeObjectCollection<AttributeDeclaration>(
                customAttributes);
        _attdecls.marshall(msg);

        bufStream.writeBoolItem(0, (byte) 0, hasConstructorConstraint);
    }

    public void unmarshall(IIPCInputMessage msg) throws IPCException {
        IIPCBufferInputStream bufStream = msg.getBufferInputStream();
        short receivedId = bufStream.readInt16Item();
        short expectedId = getType();
        // A mismatched id means the stream is not positioned at a type parameter; the exception is
        // thrown before any field is changed.
        if (receivedId != expectedId) {
            throw new IPCException(0L, getClass().getName(), "id should have been "
                    + expectedId + " received " + receivedId);
        }
        name = bufStream.readStringItem();

        // The wrappers are built around the list objects already held in the fields, not around
        // new lists, mirroring the wrappers used in marshall.
        CodeObjectCollection<TypeReference> _constraints = new CodeObjectCollection<TypeReference>(constraints);
        _constraints.unmarshall(msg);

        CodeObjectCollection<AttributeDeclaration> _attdecls = new CodeObjectCollection<AttributeDeclaration>(
                customAttributes);
        _attdecls.unmarshall(msg);

        // Read last to match the write order in marshall.
        hasConstructorConstraint = bufStream.readBoolItem();
    }

}
