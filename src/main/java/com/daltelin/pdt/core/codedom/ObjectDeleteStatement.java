package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

/**
 * Handles DELETE method OBJECT
 */
public class ObjectDeleteStatement extends CodeStatement {
    
	/**
	 * Name of the object to delete. It is the only data this statement sends over IPC.
	 */
	private String objectName;
	
    
    public ObjectDeleteStatement() {}
    
    
    /**
     * Create instance of ObjectDeleteStatement
     * @param objectName - name of object to delete
     */
    public ObjectDeleteStatement(String objectName) {
    	setName(objectName);
    }

    
    /**
     * Gets the object name
     */
    public String getName() {
        return objectName;
    }

    /**
     * Sets the object name
     * @param objectName - name of object to delete
     */
    public void setName(String objectName) {
    	this.objectName = objectName;
    }
  

    /**
     * Handles CodeDom searching
     */
    public void accept(CodeDomVisitor visitor) {
        // If preVisit returns false, everything is skipped. If visit returns false, only the
        // children are skipped. Traversal stops once isDone is true.
        boolean doCont = visitor.preVisit(this);
        if (doCont && !visitor.isDone()) {
            doCont = visitor.visit(this);
            if (doCont && !visitor.isDone()) {
                CodeObject[] elements = getChildren();
                for (CodeObject element : elements) {
                    if (element != null) {
                        element.accept(visitor);             
                    }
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
     * Returns the code dom type
     * 
     * @return the CodedomType constant
     */
	public short getType() {
		return 52;
	}

    /**
     * Send object to server
     */
    public void marshall(IIPCOutputMessage msg) throws IPCException {
        IIPCBufferOutputStream out = msg.getBufferOutputStream();
        // The type id goes first, then the name, and unmarshall reads them in the same order.
        out.writeInt16Item((byte) 0, (byte) 0, getType());
        out.writeStringItem((byte) 0, (byte) 0, objectName, 301989888);
    }

    /**
     * receive object from server
     */
    public void unmarshall(IIPCInputMessage msg)  throws IPCException  {
        IIPCBufferInputStream btStream = msg.getBufferInputStream();
        short id = btStream.readInt16Item();
        // Rejects a stream that is not at a delete statement before objectName is touched.
        if (id != getType()) {
          throw new IPCException(0L, getClass().getName(),
          "id should have been "+getType()+" received "+id);
       }
       objectName = btStream.readStringItem();
    }


}
