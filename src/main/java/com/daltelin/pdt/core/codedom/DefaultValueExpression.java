/*
 * Represents a default-value expression for a single type reference. That type reference is its
 * only child in traversal and its only payload on the wire after the tag.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class DefaultValueExpression extends CodeExpression
{
	private TypeReference type;
	
	public DefaultValueExpression() {	
	
	}
	
	public DefaultValueExpression(TypeReference type) {
		this();
		this.type = type;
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
		// Holds one entry, which is null if the no-argument constructor was used and nothing has
		// been unmarshalled; accept then skips it.
		return new CodeObject[] {type};
	}

	public short getType()
	{
		return 41;
	}

	public void marshall(IIPCOutputMessage msg) throws IPCException
	{
		IIPCBufferOutputStream stream = msg.getBufferOutputStream();
		
		stream.writeInt16Item(0, (byte)0, getType());
		// The type reference writes itself with no tag in front, because the reader always expects
		// a TypeReference at this point.
		type.marshall(msg);
	}
	
	public void unmarshall(IIPCInputMessage msg) throws IPCException
	{
		IIPCBufferInputStream stream = msg.getBufferInputStream();

		short id = stream.readInt16Item();
		if (id != getType())
		{
			throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received "+id);
		}
		
		// A new TypeReference is always created here, so unmarshall does not depend on a
		// constructor having set one.
		type = new TypeReference();
		type.unmarshall(msg);
	}
	
	public TypeReference getTypeReference() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DefaultValueExpression) {
			DefaultValueExpression defaultValue = (DefaultValueExpression)obj;
			// Equality compares only the type references, with the argument's reference as the
			// receiver of equals.
			return defaultValue.getTypeReference().equals(this.type);
		}
		return false;
	}
	
}
