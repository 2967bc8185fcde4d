package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles NEW method doubleSize = new method() 
 */
public class ObjectCreateExpression extends CodeExpression {

    /**
     * Null after the no-argument constructor. marshall, equals and toString dereference it, so set
     * it before calling them.
     */
    private TypeReference createType;

    /**
     * Never null. The constructors and addParameter append to it.
     */
    private List<CodeExpression> parameters = new ArrayList<CodeExpression>();

    public ObjectCreateExpression() {
    }

    /**
     * Create instance of ObjectCreateExpression
     * @param type - type to create new object from
     * @param parameters - parameters to pass to new object
     */
    public ObjectCreateExpression(TypeReference type, CodeExpression[] parameters) {
    	this();
        setCreateType(type);
        // The array must not be null, because Arrays.asList would throw. Its elements are appended
        // in order.
        this.parameters.addAll(Arrays.asList(parameters));
    }

    /**
     * Create instance of ObjectCreateExpression
     * @param type - type to create new object from
     * @param parameters - parameters to pass to new object
     */
    public ObjectCreateExpression(String type, CodeExpression[] parameters) {
        this();
        setCreateType(new TypeReference(type));
        this.parameters.addAll(Arrays.asList(parameters));
    }

    
    /**
     * Create instance of ObjectCreateExpression
     * @param type
     */
    public ObjectCreateExpression(String type) {
    	this();
        setCreateType( new TypeReference(type));
    }

    
	/**
     * Gets the creation type
     */
    public TypeReference getCreateType() {
        return createType;
    }

    /**
     * Sets the create type
     * @param createType - create
     */
    public void setCreateType(TypeReference createType) {
        this.createType = createType;
    }

    
    /**
     * Sets the create type
     * @param createType - create
     */
    public void setCreateType(String  createType) {
        this.createType = new TypeReference(createType);
    }

    /**
     * Add a parameter to the expression
     * @param parameter
     */
    public void addParameter(CodeExpression parameter) {
        parameters.add(parameter);
    }

    /**
     * List child parameters
     * @return list of parameters
     */
    public List<CodeExpression> getParameters() {
        // Returns the live list, so changes made through it change this expression.
        return parameters;
    }

    /**
     * Handles CodeDom searching
     */
    public void accept(CodeDomVisitor visitor) {
        // If preVisit returns false, everything is skipped. If visit returns false, only the
        // children are skipped. Traversal stops as soon as isDone is true.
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

    public CodeObject[] getChildren() {
    	// The children are the create type, then all parameters as one collection node. A null
    	// create type is skipped by accept.
    	return new CodeObject[] {getCreateType(), new CodeObjectCollection<CodeExpression>(parameters)};
    }

    /**
     * Returns the code dom type
     * 
     * @return the CodedomType constant
     */
	public short getType() {
		return 9;
	}

    /**
     * Send object to server
     */
    public void marshall(IIPCOutputMessage msg) throws IPCException {
        IIPCBufferOutputStream out = msg.getBufferOutputStream();
        out.writeInt16Item((byte) 0, (byte) 0, getType());
        // The order is type id, create type, then the parameter collection. unmarshall must read
        // them in the same order.
        createType.marshall(msg);
        CodeObjectCollection<CodeExpression> col = new CodeObjectCollection<CodeExpression>(parameters);
        col.marshall(msg);
    }

    /**
     * receive object from server
     */
    public void unmarshall(IIPCInputMessage msg)  throws IPCException  {
        IIPCBufferInputStream btStream = msg.getBufferInputStream();

        short id = btStream.readInt16Item();
        if (id != getType()) {
          throw new IPCException(0L, getClass().getName(),
          "id should have been "+getType()+" received "+id);
       }
       // A fresh TypeReference replaces whatever type was held before.
       createType = new TypeReference();
       createType.unmarshall(msg);
       // Parameters are read through a collection built over this object's own list.
       CodeObjectCollection<CodeExpression> col = new CodeObjectCollection<CodeExpression>(parameters);
       col.unmarshall(msg);
    }
    
    
   
    
    /**
     * Are objects equal
     */
   	public boolean equals(Object obj) {
	   if (obj instanceof ObjectCreateExpression) {
		   ObjectCreateExpression objectCreate = (ObjectCreateExpression)obj;
		   // Parameters are compared element by element in order, so the same arguments in a
		   // different order are not equal.
		   if (objectCreate.getCreateType().equals(createType)) {
               return Arrays.equals(objectCreate.getParameters().toArray(new CodeExpression[0]), parameters.toArray(new CodeExpression[0]));
           } else {
               return false;
           }
       } else {
           return false;
       }
    }
    
    /**
     * Display instance of object
     */
    public String toString() {
    	// Parameters appear in Arrays.toString form, so two arguments print as [a, b] inside the
    	// parentheses.
    	return "new "+createType+"("+Arrays.toString(parameters.toArray(new CodeExpression[0]))+")";
    }

}
