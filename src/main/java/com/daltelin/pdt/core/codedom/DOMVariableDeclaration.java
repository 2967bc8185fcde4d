/*
 * Models a variable declaration: a name, a type reference, an optional initializer, an extent
 * value and a class-type flag. Visitors see the initializer and then the type reference as
 * children. Marshalling writes the tag, the name, the type reference, and then either a zero tag
 * or the initializer's tag followed by its data. Unmarshalling mirrors this, so an absent
 * initializer reads back as no initializer. The extent and the class-type flag are not written to
 * the wire, although extent does take part in equality.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

/**
 * A statement that represents a variable declaration.
 */
public class DOMVariableDeclaration extends CodeStatement implements IVariableElement
{
	private String name;

	private TypeReference typeReference;

	private CodeExpression initExpression;

	private int extent;

	private boolean classType;
	
	public DOMVariableDeclaration()
	{

	}

	public DOMVariableDeclaration(TypeReference type, String name)
	{
		this();
		setTypeReference(type);
		setName(name);
	}

	public DOMVariableDeclaration(String type, String name)
	{
		this();
		setTypeReference(new TypeReference(type));
		setName(name);
	}

	/**
	 * Delegates to the string-typed constructor, which wraps the type name in a new TypeReference,
	 * and then records the extent.
	 */
	public DOMVariableDeclaration(String type, String name, int extent) {
		this(type, name);
		this.extent  = extent;
	}

	public DOMVariableDeclaration(TypeReference type, String name, int extent) {
		this(type, name);
		this.extent  = extent;
	}
	
	public int getExtent() {
		return extent;
	}

	public void setExtent(int extent) {
		this.extent = extent;
	}

	public DOMVariableDeclaration(TypeReference type, String name, CodeExpression init)
	{
		this(type, name);
		setInitExpression(init);
	}


	public CodeExpression getInitExpression()
	{
		return initExpression;
	}


	public void setInitExpression(CodeExpression initExpression)
	{
		this.initExpression = initExpression;
	}


	public String getName()
	{
		return name;
	}


	public void setName(String name)
	{
		this.name = name;
	}


	public TypeReference getTypeReference()
	{
		return typeReference;
	}


	public void setTypeReference(TypeReference typeReference)
	{
		this.typeReference = typeReference;
	}


	public void accept(final CodeDomVisitor visitor)
	{

		boolean visit = visitor.preVisit(this);

		if (visit && !visitor.isDone())
		{
			boolean visitChildren = visitor.visit(this);
			if (visitChildren && !visitor.isDone())
			{
				for (CodeObject element : getChildren())
				{
					if (element != null)
					{
						element.accept(visitor);
					}
					if (visitor.isDone()) break;
				}
			}
			if (!visitor.isDone())
			{
			    visitor.postVisit(this);
			}
		}

	}


	public CodeObject[] getChildren()
	{
		// The initializer slot is null when there is no initializer; accept skips null entries, so
		// in that case only the type reference is visited.
		return new CodeObject[] {getInitExpression(), getTypeReference()};

	}

	@Override
	public short getType()
	{
		return 24;
	}


	public void marshall(IIPCOutputMessage msg) throws IPCException
	{
		IIPCBufferOutputStream stream = msg.getBufferOutputStream();

		stream.writeInt16Item(0, (byte)0, getType());
		// The name comes straight after the tag; unmarshall reads it back with readStringItem
		// before it reads the type reference.
		stream.writeStringItem(0, (byte)0, name, 301989888);

		typeReference.marshall(msg);
		// A zero tag stands for a missing initializer. Unmarshall reads this tag and builds an
		// initializer only when the tag is non-zero.
		if (initExpression == null)
		{
			stream.writeInt16Item(0, (byte)0, (short)0);
		}
		else
		{
			stream.writeInt16Item(0, (byte)0, initExpression.getType());
			initExpression.marshall(msg);
		}

	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException
	{
		IIPCBufferInputStream stream = msg.getBufferInputStream();

		short id = stream.readInt16Item();
		if (id != getType())
		{
			throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received "+id);
		}

		name = stream.readStringItem();

		// A fresh TypeReference replaces any previous one before its data is read.
		typeReference = new TypeReference();
		typeReference.unmarshall(msg);

		short initType = stream.readInt16Item();
		// For example, a declaration with no initializer arrives as tag 24, name, type reference,
		// 0. It then leaves initExpression as it was, which is null on a newly constructed object.
		if (initType != 0)
		{
			initExpression = CodeDomObjectFactory.newCodeObjectExpression(initType);
			initExpression.unmarshall(msg);
		}

	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DOMVariableDeclaration ) {
			DOMVariableDeclaration var = (DOMVariableDeclaration)obj;
			// Name, extent and type reference must match first; the name and type reference use
			// the argument's values as the receivers of equals.
			boolean ok = var.getName().equals(this.name) && var.getExtent() == this.extent 
			      && var.getTypeReference().equals(this.typeReference);
			if (ok) {
				// Initializers count as equal when both are null and unequal when only one is
				// null; otherwise they are compared with equals.
				if (var.getInitExpression() == null && this.initExpression == null) {
					return true;
				}
				if (var.getInitExpression() != null && this.initExpression == null) {
					return false;
				} else if (var.getInitExpression() == null && this.initExpression != null) {
					return false;
				} else {
					return var.getInitExpression().equals(this.initExpression);
				}
			} else {
				return false;
			}
		} 
		return false;
	}

	@Override
	public String toString() {
		return "Variable: "+this.name + " " + this.typeReference;
	}

	@Override
	public void setClassType(boolean classType) {
		this.classType = classType;
	}

	@Override
	public boolean isClassType() {
		return this.classType;
	}
}
