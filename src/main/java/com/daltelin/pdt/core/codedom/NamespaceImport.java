package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class NamespaceImport extends CodeObject {

    /**
     * Sole child handed out by getChildren; it may be null, and accept skips a null child.
     */
    private CodeLine linePragma;

    private String nameSpace;

    public NamespaceImport() {
    }

    /**
     * Creates a new instance 
     * @param linePragma
     * @param nameSpace
     */
    public NamespaceImport(CodeLine linePragma, String nameSpace) {
        this.linePragma = linePragma;
        this.nameSpace = nameSpace;
    }

    /**
     * Leaves linePragma null, so the array from getChildren holds one null entry.
     */
    public NamespaceImport(String nameSpace) {
    	this();
        this.nameSpace = nameSpace;
    }
    
    
    /**
     * Gets the namespace
     * @return
     */
    public String getName() {
        return nameSpace;
    }

    /**
     * Handles CodeDom searching
     */
    public void accept(CodeDomVisitor visitor) {
        // A false preVisit result skips this node entirely, including postVisit; a false visit
        // result skips only the children.
        boolean doCont = visitor.preVisit(this);
        if (doCont && !visitor.isDone()) {
            doCont = visitor.visit(this);
            if (doCont && !visitor.isDone()) {
                CodeObject[] elements = getChildren();
                for (CodeObject element : elements) {
                    if (element != null) {
                        element.accept(visitor);             
                    }
                    // Checked after every child so a visitor that finishes deep inside a child
                    // stops the loop at once.
                    if (visitor.isDone()) {
                        break;
                    }
                }
            }
            if (!visitor.isDone()) {
                visitor.postVisit(this);
            }
        }
    }

    /**
     * Gets the children, which hold the code line pragma
     * @return
     */
    public CodeObject[] getChildren() {
        return new CodeObject[] { linePragma };
    }

    /**
     * Gets the code object type.
     * @return
     */
    public short getType() {
        return 49;
    }

    /**
     * Places items on the stream
     */
    public void marshall(IIPCOutputMessage msg)
            throws IPCException {
        IIPCBufferOutputStream out = msg.getBufferOutputStream();
        out.writeInt16Item((byte) 0, (byte) 0, getType());
        out.writeStringItem((byte) 0, (byte) 0, nameSpace,
                301989888);
    }

    /**
     * Reads the incoming stream
     */
    public void unmarshall(IIPCInputMessage msg)
            throws IPCException {
        IIPCBufferInputStream btStream = msg.getBufferInputStream();
        short id = btStream.readInt16Item();
        if (id != getType()) {
            throw new IPCException(0L, getClass().getName(),
                    "id should have been "+getType()+" received "+id);
        }
        // An instance filled this way keeps whatever linePragma it already had, null for one made
        // by the no-argument constructor.
        nameSpace = btStream.readStringItem();
    }
    
    /**
     * Are objects the same as name is the same
     */
    public boolean equals(Object obj) {
    	if(obj instanceof NamespaceImport) {
    		NamespaceImport nsi = (NamespaceImport)obj;
    		// Names must be equal and non-null, so two imports that both hold a null name are not
    		// equal.
    		if (nsi.getName() != null && nameSpace != null && nsi.getName().equals(nameSpace)) {
    			return true;
    		} else {
    			return false;
    		}
    	}else {
           return false;
    	}
    }
}
