/*
 * Holds a type declaration's base types and its ordered member list, and walks, marshals and
 * compares it as a node of the code tree. Traversal visits the members and the type parameters as
 * two collection children; base types are not visited. Marshalling writes the tag, the base types,
 * the members and then whatever the superclass writes. Unmarshall reads the same sequence in the
 * same order. Equality depends only on the declared name.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a type declaration.
 */
public class DOMTypeDeclaration extends TypeMember
{
	private List<TypeReference> baseTypes = new ArrayList<TypeReference>();

	private List<TypeParameter> typeParameters = new ArrayList<TypeParameter>();

	private boolean isStruct;

	private boolean isEnum;

	private boolean isPartial;
	private int populated;

    /**
     * List of TypeMember objects.
     */
	private List<TypeMember> members = new ArrayList<TypeMember>();


	public DOMTypeDeclaration()
	{

	}

	public DOMTypeDeclaration(String name)
	{
		this();
		setName(name);
	}

	public List<TypeReference> getBaseTypes()
	{
		// The live list is returned, so a caller that adds to it changes this declaration
		// directly.
		return baseTypes;
	}


	public void addMember(TypeMember tm, int index)
	{
		// Inserts at a position and shifts later members along; an index outside 0..size throws
		// IndexOutOfBoundsException, as ArrayList does.
		this.members.add(index, tm);
	}

	public void addMember(TypeMember tm)
	{
		this.members.add(tm);
	}

	public void addBaseType(TypeReference baseType)
	{
		this.baseTypes.add(baseType);
	}


	public List<TypeMember> getMembers()
	{
		return this.members;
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
		// Each list is wrapped in a new CodeObjectCollection on every call, so the visitor sees
		// the members first and the type parameters second.
		return new CodeObject[] {new CodeObjectCollection<TypeMember>(members), new CodeObjectCollection<TypeParameter>(typeParameters)};
	}

	public short getType()
	{
		return 42;
	}

	public void marshall(IIPCOutputMessage msg) throws IPCException
	{
		IIPCBufferOutputStream stream = msg.getBufferOutputStream();

		stream.writeInt16Item(0, (byte)0, getType());

		// Base types are written before the members, and the superclass data comes last;
		// unmarshall reads in exactly this order, so both methods must change together.
		CodeObjectCollection<TypeReference> typeRefCol = new CodeObjectCollection<TypeReference>(baseTypes);
		typeRefCol.marshall(msg);

		CodeObjectCollection<TypeMember> col = new CodeObjectCollection<TypeMember>(members);
		col.marshall(msg);

		super.marshall(msg);

	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException
	{
		IIPCBufferInputStream stream = msg.getBufferInputStream();

		short id = stream.readInt16Item();
		if (id != getType())
		{
			throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received "+id);
		}

		// Reading follows the marshall order: tag, base types, members, then the superclass part.
		CodeObjectCollection<TypeReference> typeRefCol = new CodeObjectCollection<TypeReference>(baseTypes);
		typeRefCol.unmarshall(msg);

		CodeObjectCollection<TypeMember> col = new CodeObjectCollection<TypeMember>(members);
		col.unmarshall(msg);

		super.unmarshall(msg);

	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DOMTypeDeclaration) {
			DOMTypeDeclaration dt = (DOMTypeDeclaration)obj;
			// Two declarations are equal only when both names are non-null and match. A null name
			// on either side gives false, even against the same object. For example, two
			// declarations named Foo with different members compare equal.
			if (dt.getName() == null || getName() == null || !dt.getName().equals(getName()))
			{
				return false;
			}
			return true;
		}
		return false;
	}

}
