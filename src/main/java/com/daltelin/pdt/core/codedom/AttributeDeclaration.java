/*
 * Models an attribute in a code tree as a name, a type reference and a list of arguments. The
 * object is walked by a visitor and serialized over an IPC message. accept calls preVisit, then
 * visit, then the children, then postVisit, and stops at any point where the visitor reports it is
 * done. marshall writes the type id, name, attribute type and arguments in that order, and
 * unmarshall checks the id and reads them back in the same order.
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

public class AttributeDeclaration extends CodeStatement {

	private String name;

	private TypeReference attributeType;

	private List<AttributeArgument> arguments;

	public AttributeDeclaration() {
		arguments = new ArrayList<AttributeArgument>();
	}

	public AttributeDeclaration(TypeReference attributeType) {
		this(attributeType, null);
	}

	public AttributeDeclaration(String name) {
		this();
		this.name = name;
		this.attributeType = new TypeReference(name);
	}

	/**
	 * When a type is given, the name comes from its base type. A null argument array leaves the
	 * list empty.
	 */
	public AttributeDeclaration(TypeReference attributeType,
			AttributeArgument[] arguments) {
		this();
		this.attributeType = attributeType;
		if (attributeType != null) {
			this.name = attributeType.getBaseType();
		}
		if (arguments != null) {
			this.arguments.addAll(Arrays.asList(arguments));
		}
	}

	public List<AttributeArgument> getArguments() {
		return arguments;
	}

	public void setArguments(List<AttributeArgument> arguments) {
		this.arguments = arguments;
	}

	public TypeReference getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(TypeReference attributeType) {
		this.attributeType = attributeType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Unlike the other array constructor, this one calls Arrays.asList directly, so arguments must
	 * be non-null here.
	 */
	public AttributeDeclaration(String name, AttributeArgument[] arguments) {
		this();
		this.name = name;
		this.attributeType = new TypeReference(name);
		this.arguments.addAll(Arrays.asList(arguments));

	}

	@Override
	public void accept(CodeDomVisitor visitor) {
		// postVisit runs whenever preVisit allowed the visit and the visitor is not done, even if
		// visit itself returned false.
		boolean continueVisit = visitor.preVisit(this);
		if (continueVisit && !visitor.isDone()) {
			continueVisit = visitor.visit(this);
			if (continueVisit && !visitor.isDone()) {
				for (CodeObject obj : getChildren()) {
					if (obj != null) {
						obj.accept(visitor);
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

	@Override
	public CodeObject[] getChildren() {
		// Only the attribute type is returned as a child, so visitors do not descend into the
		// arguments.
		return new CodeObject[] { getAttributeType() };
	}

	@Override
	public short getType() {
		return 64;
	}

	@Override
	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();
		// The writes must stay in the same order as the reads in unmarshall: id, name, type, then
		// arguments.
		bos.writeInt16Item(0, (byte) 0, getType());

		bos.writeStringItem(0, (byte) 0, name, 301989888);
		attributeType.marshall(msg);
		new CodeObjectCollection(arguments).marshall(msg);

	}

	@Override
	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();
		short id = bis.readInt16Item();
		// A different id means the stream is not at an attribute declaration, so reading stops
		// with an exception.
		if (id != getType()) {
			throw new IPCException(0L,
					this.getClass().getName(), "id should have been "
							+ getType() + " received " + id);
		}
		name = bis.readStringItem();
		attributeType = new TypeReference();
		attributeType.unmarshall(msg);
		new CodeObjectCollection(arguments).unmarshall(msg);
	}

	public boolean equals(Object original) {
		if (original instanceof AttributeDeclaration) {
			AttributeDeclaration attr = (AttributeDeclaration) original;
			// Arguments are compared element by element, in list order, by converting both lists
			// to arrays.
			if (attr.getName().equals(name)
					&& attr.getAttributeType().equals(attributeType)
					&& Arrays.equals(attr.getArguments().toArray(
							new AttributeArgument[0]), arguments
							.toArray(new AttributeArgument[0])))
				return true;
			else
				return false;

		} else {
			return false;
		}
	}

	public String toString() {
		return "Attribute Declaration: " + name + " " + attributeType;
	}
}
