/*
 * Models a field of a type: its declared type reference, an optional initializer expression, an
 * extent value and a class-type flag, plus the name and member data held by TypeMember. It
 * implements IVariableElement, so code that handles variables can treat it generically.
 * Serialization writes its own code, the type, the initializer's code or 0 when there is none,
 * that initializer, and then the TypeMember part.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class MemberField extends TypeMember implements IVariableElement{

	private TypeReference createType;
	private CodeExpression expression;
	private int extent;
	private boolean classType;

	public MemberField() {
		super();
	}

	public MemberField(String type, String name) {
		// The String constructors wrap the type name in a new TypeReference and chain to the
		// TypeReference forms.
		this(new TypeReference(type), name);
	}

	public MemberField(TypeReference type, String name) 
	{
		this();
		this.createType = type;
		setName(name);
	}
	
	 public MemberField(TypeReference type, String name, int extent)
	 {
		 this(type, name);
		 this.extent = extent;
	 }
	
	 public MemberField(String type, String name, int extent)
	 {
		 this(new TypeReference(type), name, extent);
	 }
	 
	 public int getExtent() {
		return extent;
	}

	public void setExtent(int extent) {
		this.extent = extent;
	}
	
	public void setInitExpression(CodeExpression expression) {
		this.expression = expression;
	}
	
	public TypeReference getTypeReference()
	{
		return createType;
	}
	 
	public CodeExpression getInitExpression()
	{
		return expression;
	}

	public void accept(CodeDomVisitor visitor) {
		boolean doVisitChildren = visitor.preVisit(this);
		if (doVisitChildren && !visitor.isDone()) {
			doVisitChildren = visitor.visit(this);
			if (doVisitChildren && !visitor.isDone()) {
				CodeObject[] children = getChildren();
				for (CodeObject element : children) {
					if (element != null)
						element.accept(visitor);
					if (visitor.isDone())
						break;
				}
			}
			if (!visitor.isDone())
				visitor.postVisit(this);
		}

	}

	public CodeObject[] getChildren() {

		// The initializer is visited before the type reference, and either one may be null, in
		// which case accept skips it.
		return new CodeObject[] { getInitExpression(), getTypeReference() };

	}

	public String toString() {
		// Needs createType to be set; the name part comes from TypeMember.
		return "Member Field - " + getName() + " - " + createType.getFullType();
	}
	
	public void setTypeReference(TypeReference type)
	{
		createType = type;
	}
	
	public short getType() {
		return 47;
	}

	public void marshall(IIPCOutputMessage message) throws IPCException {
		IIPCBufferOutputStream bos = message.getBufferOutputStream();
		bos.writeInt16Item(0, (byte) 0, getType());
		// createType must be non-null, and it has no type code in front because it is always a
		// TypeReference.
		createType.marshall(message);
		if (this.expression == null) 
		{
			// Zero stands for no initializer, which relies on no expression class using 0 as its
			// type code.
			bos.writeInt16Item(0,(byte)0,(short)0);
		}
		else
		{
			bos.writeInt16Item(0, (byte) 0, expression.getType());
			expression.marshall(message);
		}
		super.marshall(message);
	}

	public void unmarshall(IIPCInputMessage message) throws IPCException {
		IIPCBufferInputStream bis = message.getBufferInputStream();
		short memberType = bis.readInt16Item();
		if (memberType != getType())
			throw new IPCException(0L, this.getClass().getName(),
					"id should have been "
							+ getType() + " received "
							+ memberType);
		createType = new TypeReference();
		createType.unmarshall(message);
		memberType = bis.readInt16Item();
		// a type of 0 means no init expression was written
		if (memberType != 0)
		{
			expression = CodeDomObjectFactory.newCodeObjectExpression(memberType);
			expression.unmarshall(message);
		}
		super.unmarshall(message);
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (obj instanceof MemberField) 
		{
			MemberField field = (MemberField) obj;
			// Two fields are equal when their names and type references match, while the
			// initializer, extent and class-type flag are ignored. Both names and type references
			// are expected to be non-null.
			if (field.getName().equals(getName())
					&& field.getTypeReference().equals(getTypeReference())) 
			{
				return true;
			}
			return false;
		} else 
		{
			return false;
		}
	}

	public void setClassType(boolean type) {
		classType = type;
	}

	public boolean isClassType() {
		return classType;
	}
}
