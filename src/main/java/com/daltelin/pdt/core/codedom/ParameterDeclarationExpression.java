/*
 * Models one parameter declaration in the code DOM: a name, a type reference, a FieldDirection and
 * a list of attribute declarations. accept drives a visitor through preVisit, visit, the children
 * and postVisit, stopping once the visitor reports done. The children are the attribute list
 * wrapped in a CodeObjectCollection, then the type reference. marshall writes the type tag 35, the
 * name, the type reference, the direction ordinal and the attribute collection, and unmarshall
 * must read them back in exactly that order. equals and hashCode treat declarations as values
 * rather than identities.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParameterDeclarationExpression extends CodeExpression {

    private String name;
    private TypeReference typeReference;
    private FieldDirection direction;
    /**
     * Starts empty and is never reassigned; getCustomAttributes returns this same list, not a
     * copy.
     */
    private List<AttributeDeclaration> customAttributes = new ArrayList<AttributeDeclaration>();
    
    public ParameterDeclarationExpression() {
    }

    /**
     * Get the list of {@link AttributeDeclaration}
     * @return List of {@link AttributeDeclaration} and empty list if nothing found.
     */
    public List<AttributeDeclaration> getCustomAttributes () {
    	return customAttributes;
    }
    
    public ParameterDeclarationExpression(List<AttributeDeclaration> customAttributes, FieldDirection direction, String name, TypeReference typeReference) {
        this();
        // Attributes are copied one by one into this object's own list, so later changes to the
        // caller's list do not show here; a null list throws NullPointerException.
        for(AttributeDeclaration attribute: customAttributes) {
        	this.customAttributes.add(attribute);
        }
        this.direction = direction;
        this.name = name;
        this.typeReference = typeReference;
        
    }

    /**
    * The declaration name
    * 
    * @return The name of the parameter
    */
    public String getName() {
        return name;
    }

    /**
     * Gets the type of the parameter
     * @return The parameter type
     */
    public TypeReference getTypeReference() {
        return typeReference;
    }

    /**
     * Handles CodeDom searching
     */
    public void accept(CodeDomVisitor visitor) {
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
     * List of children
     * @return  list of children
     */
    public CodeObject[] getChildren() {
        // The wrapper is built fresh on each call over the same list; typeReference is null on a
        // default-constructed instance, and accept then skips it.
        return new CodeObject[] { new CodeObjectCollection<AttributeDeclaration>(customAttributes), typeReference };
    }

    public short getType() {
        return 35;
    }

    /**
     * Write items out to a stream
     * @param msg
     * @throws IPCException
     */
    public void marshall(IIPCOutputMessage msg) throws IPCException {
        IIPCBufferOutputStream out = msg.getBufferOutputStream();
        out.writeInt16Item((byte) 0, (byte) 0, getType());
        out.writeStringItem((byte) 0, (byte) 0, name, 301989888);
        typeReference.marshall(msg);
        // Direction travels as its enum ordinal, so reordering the FieldDirection constants
        // changes the wire form; for example the third constant is sent as 2.
        out.writeInt32Item((byte) 0, (byte) 0, direction.ordinal());
        new CodeObjectCollection<AttributeDeclaration>(customAttributes).marshall(msg);
    }

    /**
     * Reads items from a stream
     * @param msg
     * @throws IPCException
     */
    public void unmarshall(IIPCInputMessage msg) throws IPCException {
        IIPCBufferInputStream btStream = msg.getBufferInputStream();

        short id = btStream.readInt16Item();
        if (id != getType()) {
            throw new IPCException(0L, getClass().getName(), "id should have been " + getType() + " received " + id);
        }
        name = btStream.readStringItem();
        typeReference = new TypeReference();
        typeReference.unmarshall(msg);
        // The ordinal indexes values() directly; a number outside 0 to values().length - 1 throws
        // ArrayIndexOutOfBoundsException rather than IPCException.
        direction = FieldDirection.values()[btStream.readInt32Item()];
        new CodeObjectCollection<AttributeDeclaration>(customAttributes).unmarshall(msg);

    }

    public FieldDirection getDirection() {
        return direction;
    }

  
    /**
     * Are objects equal?
     */
   	public boolean equals(Object obj) {
	   if (obj instanceof ParameterDeclarationExpression) {
		   ParameterDeclarationExpression paramDecl = (ParameterDeclarationExpression)obj;
		   // A match needs equal names, equal type references, and attribute lists equal element
		   // by element in the same order; direction is not compared.
		   if (paramDecl.getName().equals(name) && 
				paramDecl.getTypeReference().equals(typeReference)) {
			   return Arrays.equals(paramDecl.getCustomAttributes().toArray(new AttributeDeclaration[0]), customAttributes.toArray(new AttributeDeclaration[0]));   
		   } else {
			   return false;
		   }
	   }
	   return false;
   }

   /**
    * Generate hashcode for equality
    */
   public int hashCode() {
	   // Every instance hashes to the same value, which stays consistent with equals whatever the
	   // fields hold.
	   return getType();
   }
   
 
   /**
    * Mimic the ABL display
    */
   public String toString() {
	   // Gives, for example, "count as " followed by the type reference's own text; a null
	   // typeReference throws NullPointerException.
	   return getName() + " as " + typeReference.toString();
   }
}
