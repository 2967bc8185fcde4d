package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

/**
 * A member method with an empty name and an empty return type.
 */
public class DOMConstructor extends MemberMethod {

	/**
	 * Constructor for DOMConstructor
	 */
	public DOMConstructor() {
		super();
		// Starts with an empty name; setName can still change it later.
		this.setName("");
	}
	/**
	 * getReturnType method returns return type as TypeReference
	 * @return returnRef	TypeReference
	 */
	public TypeReference getReturnType() {
		// A new empty TypeReference is returned on every call, so results from separate calls are
		// distinct objects.
		return new TypeReference("");
	}

	/**
	 * accept method overrides abstract method in CodeObject 
	 * @param visitor		CodeDomVisitor
	 */
	public void accept(CodeDomVisitor visitor) {
		boolean visit = visitor.preVisit(this);
		if(visit && !visitor.isDone()) {
			visit = visitor.visit(this);
			if(visit && !visitor.isDone()) {
				for(CodeObject element:getChildren()) {
					if(element != null) {
						element.accept(visitor);
					}
					if(visitor.isDone()) {
						break;
					}
				}
			}
			if(!visitor.isDone()) {
				visitor.postVisit(this);
			}
		}
	}

	/**
	 * getType method overrides abstract method in CodeObject
	 * @return short the type
	 */
	public short getType() {
    	return 55;
	}

	/**
	 * marshall method writes out the DOMConstructor
	 * to message
	 * @param outMessage		The {@link com.galletro.ipccom.IIPCOutputMessage IIPCOutputMessage}
	 * that is written to 
	 * @throws			{@link com.galletro.ipccom.IPCException IPCException}
	 *
	 */
	public void marshall(IIPCOutputMessage outMessage) throws IPCException {
	  // Writes its own type 55 ahead of whatever MemberMethod writes. Unmarshall must read and
	  // check 55 before handing the rest to the superclass.
	  IIPCBufferOutputStream out = outMessage.getBufferOutputStream();
	  // Write the type
	  out.writeInt16Item( 0, (byte)0, this.getType() );
	  // Marshall the superclass version
	  super.marshall(outMessage);
	  
	}
	/**
	 * unmarshall method overrides abstract method in CodeObject
	 * @param inMessage		The {@link com.galletro.ipccom.IIPCInputMessage IIPCInputMEssage}
	 * that is read
	 *	@throws			{@link com.galletro.ipccom.IPCException IPCException}	 *
	 */
	public void unmarshall(IIPCInputMessage inMessage) throws IPCException {
	  // Reads and checks 55, then lets the superclass read the rest in the order it wrote it.
	  IIPCBufferInputStream in = inMessage.getBufferInputStream();
	  // check the type
	  short type = in.readInt16Item();
	  if(type != this.getType()){
	    throw new IPCException( 0, this.getClass().getName(),
		"id should have been " + this.getType() + " received " + type );
	  }
	  // Unmarshall the superclass methods
	  super.unmarshall(inMessage);
	}
}
