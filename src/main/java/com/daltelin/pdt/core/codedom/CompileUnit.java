package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.List;

/**
 * CompileUnit is the representation of source file in the  CodeDOM
 *
 */
public class CompileUnit extends CodeObject {

	//Namespace references at the file level
	private List<PrimitiveExpression> assemblies;

	/** Attributes for the compile unit itself.
	 *  They are neither visited nor marshalled.
     */
	private List<AttributeDeclaration> attributes;

	// List of namespace
	private List<Namespace> namespaces;
	
	/**
	 * All three lists start empty and, with no setters, are never replaced.
	 */
	public CompileUnit() {
		assemblies = new ArrayList<PrimitiveExpression>();
		namespaces = new ArrayList<Namespace>();
		attributes = new ArrayList<AttributeDeclaration>();
	}

	/**
	 * gets attributes on the Compile Unit
	 */
	public List<AttributeDeclaration> getAttributes() { return attributes; }

	/**
	 * add a namespace to the unit, at a specific index
	 * @param ns		Namespace to be added
	 * @param index		Index at which namespace is added
	 */
	public void addNamespace(Namespace ns, int index) {
		// ArrayList rules apply: index may range from 0 to the current size, and anything outside
		// throws IndexOutOfBoundsException.
		namespaces.add(index, ns);
	}
	
	/**
	 * add a namespace to the unit
	 * @param ns		Namespace to be added
	 */	
	public void addNamespace(Namespace ns) {
		namespaces.add(ns);
	}
	
	/**
	 * get the namespace list
	 * @return namespace list
	 */
	public List<Namespace> getNamespaces() { return namespaces; }
	
	/**
	 * Accept a CodeDomVisitor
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
	 * Implementation of abstact method
	 */
	public CodeObject[] getChildren() {
		// New wrappers are made on each call but share the live lists. Attributes are left out, so
		// visitors never see them.
		return new CodeObject[] {
			new CodeObjectCollection<PrimitiveExpression>(assemblies),
			new CodeObjectCollection<Namespace>(namespaces)
		};
	}

	/**
	 * Definition of method in CodeObject
	 * @param outMessage		The {@link com.galletro.ipccom.IIPCOutputMessage IIPCOutputMessage}
	 * that is written to 
	 * @throws			{@link com.galletro.ipccom.IPCException IPCException}
	 *	
	 */
	public void marshall(IIPCOutputMessage outMessage) throws IPCException {
		// An empty unit writes 58, then 59 and count 0 for assemblies, then 59 and count 0 for
		// namespaces. Assemblies must come before namespaces, matching unmarshall.
		IIPCBufferOutputStream out = outMessage.getBufferOutputStream();
		// Write out the type
		out.writeInt16Item(0, (byte)0, this.getType());
		// Write out the assembly references
		CodeObjectCollection<PrimitiveExpression> namespaceCollection = 
		  new CodeObjectCollection<PrimitiveExpression>(assemblies);
		namespaceCollection.marshall(outMessage);
		// Write out the namespaces
		CodeObjectCollection<Namespace> nameSpaceCollection = 
		  new CodeObjectCollection<Namespace>(namespaces);
		nameSpaceCollection.marshall(outMessage);
		
	}

	/**
	 * Definition of method in CodeObject
	 * @param inMessage		The {@link  com.galletro.ipccom.IIPCInputMessage IIPCInputMessage}
	 * that is read
	 * @throws			{@link com.galletro.ipccom.IPCException IPCException}
	 *	
	 */
	public void unmarshall(IIPCInputMessage inMessage) throws IPCException {
		// Entries are appended to the existing lists, so unmarshalling into a unit that already
		// holds data keeps the old entries ahead of the new ones.
		IIPCBufferInputStream in = inMessage.getBufferInputStream();
		// Read in the type
		short type = in.readInt16Item();
		// If the type is not right than throw an exception
		if (type != this.getType()) {
			throw new IPCException(0,
				this.getClass().getName(),
				"id should have been " + this.getType() + " received " + type);
		}
		// Read in the assembly references
		CodeObjectCollection<PrimitiveExpression> namespaceCollection = 
		  new CodeObjectCollection<PrimitiveExpression>(assemblies);
		namespaceCollection.unmarshall(inMessage);
		// Read in the namespaces
		CodeObjectCollection<Namespace> nameSpaceCollection = 
		  new CodeObjectCollection<Namespace>(namespaces);
		nameSpaceCollection.unmarshall(inMessage);
		
	}

	/**
	 * Definition of method in CodeObject
	 * @return the type
	 */
	public short getType() {
		return 58;
	}
	
	/**
	 * Identity only: two units with the same content are not equal.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof CompileUnit) {
			CompileUnit compileunit = (CompileUnit)obj;
			if(compileunit == this) {
				return true;
			}
		}
		return false;
	}
}
