/*
 * Describes creating a delegate from a delegate type, a target expression and a method name.
 * Traversal visits the delegate type and then the target; the method name is carried as data only.
 * On the wire the object is written as its tag, the method name, the delegate type's own data, and
 * then the target's tag and data. Unmarshall reads the same sequence and rebuilds the target
 * through the factory from its tag.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class DelegateCreateExpression extends CodeExpression
{
    private TypeReference delegateType;
	private String methodName;
	private CodeExpression targetObject;
	
	public DelegateCreateExpression() {
	}

	public DelegateCreateExpression(TypeReference delegateType, CodeExpression targetObject, String methodName)
	{
		this();
		this.delegateType = delegateType;
		this.methodName = methodName;
		this.setTargetObject(targetObject);
	}
	
    public TypeReference getDelegateType() {
		return delegateType;
	}
	
	/**
	 * Set the TypeReference for the delegate type.
	 * @param ref the delegate type
	 */
	public void setDelegateType(TypeReference ref) {
		delegateType = ref;
	}

	/**
	 * Get the name of the method
	 * @return the name of the method
	 */
	public String getMethodName()
	{
		return methodName;
	}

	/**
	 * Set the name of the method.
	 * @param name the name of the method
	 */
	public void setMethodName(String name)
	{
		this.methodName = name;
	}
	

	public void setTargetObject(CodeExpression targetObject)
	{
		this.targetObject = targetObject;
	}


	public CodeExpression getTargetObject()
	{
		return this.targetObject;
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
		// Either entry may be null when unset, and accept then skips it; a visitor sees the
		// delegate type before the target.
		return new CodeObject[] {this.delegateType, getTargetObject()};

	}

	public short getType()
	{
		return 10;
	}


	public void marshall(IIPCOutputMessage msg) throws IPCException
	{
		IIPCBufferOutputStream stream = msg.getBufferOutputStream();

		stream.writeInt16Item(0, (byte)0, getType());
		// The method name comes before the delegate type in the stream, and unmarshall must read
		// it first. The stream order differs from the child order returned by getChildren.
		stream.writeStringItem(0, (byte)0, this.methodName, 301989888);
		this.delegateType.marshall(msg);
		// The target's tag is written ahead of its data because the target can be any expression
		// class. The delegate type needs no tag, since it is always read back as a TypeReference.
		stream.writeInt16Item(0, (byte)0, targetObject.getType());
		targetObject.marshall(msg);

	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException
	{
		IIPCBufferInputStream stream = msg.getBufferInputStream();

		short id = stream.readInt16Item();
		if (id != getType())
		{
			throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received "+id);
		}
		
		this.methodName = stream.readStringItem();
		// A new TypeReference replaces whatever was set before its data is read.
		this.delegateType = new TypeReference();
		delegateType.unmarshall(msg);

		short targetType = stream.readInt16Item();
		// The factory chooses the expression class from the tag just read, and that object then
		// reads its own data.
		targetObject = CodeDomObjectFactory.newCodeObjectExpression(targetType);
		targetObject.unmarshall(msg);

	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DelegateCreateExpression) {
			DelegateCreateExpression delCreate = (DelegateCreateExpression)obj;
			// All three parts must match, using the argument's values as receivers. For example,
			// the same delegate type and target with different method names gives false.
			if (delCreate.getMethodName().equals(methodName) &&
				delCreate.getDelegateType().equals(delegateType) &&
				delCreate.getTargetObject().equals(targetObject))
			{
				return true;
			}
		}
		return false;
	}


}
