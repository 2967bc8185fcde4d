/*
 * Models an event member of a type as a code-tree node holding implementation type references, a
 * private-implements reference and the event's type reference. accept calls preVisit, visit, then
 * each child from getChildren, then postVisit, stopping once the visitor reports done. marshall
 * and unmarshall share one field order: id, implementation list, private-implements, type, then
 * superclass fields, so the two must change together.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.List;

public class MemberEvent extends TypeMember {

	private List<TypeReference> implementationTypes = new ArrayList<TypeReference>();
	private TypeReference privateImplements;
	private TypeReference type;
	
	public MemberEvent()
	{
		super();
	}
	
	public MemberEvent(TypeReference privateImplements, TypeReference type)
	{
		// Chains to the no-argument constructor so its setup runs before the two references are
		// assigned.
		this();
		this.privateImplements = privateImplements;
		this.type = type;
	}

	@Override
	public void accept(CodeDomVisitor visitor) 
	{
		boolean doVisitChildren = visitor.preVisit(this);
		if (doVisitChildren && !visitor.isDone())
		{
			doVisitChildren = visitor.visit(this);
			if (doVisitChildren && !visitor.isDone())
			{
				CodeObject[] children = getChildren();
				for (CodeObject element : children) 
				{
					// Children may be null, such as privateImplements when never set, so those are
					// skipped.
					if (element != null) element.accept(visitor);
					if (visitor.isDone()) break;
				}
			}
			if (!visitor.isDone()) visitor.postVisit(this);
		}
		
	}

	@Override
	public CodeObject[] getChildren() 
	{
		CodeObject[] children =  new CodeObject[]
				{
					new CodeObjectCollection<TypeReference>(implementationTypes),
					this.privateImplements,
					this.type
				 };
		return children;
	}

	@Override
	public short getType() 
	{
		return 46;
	}

	@Override
	public void marshall(IIPCOutputMessage message) throws IPCException 
	{
		IIPCBufferOutputStream bos = message.getBufferOutputStream();
		bos.writeInt16Item(0, (byte) 0, getType());
		CodeObjectCollection<TypeReference> coll = new CodeObjectCollection<TypeReference>(this.implementationTypes);
		coll.marshall(message);
		(this.privateImplements != null ? this.privateImplements : new TypeReference()).marshall(message);
		this.type.marshall(message);
		super.marshall(message);
	}

	@Override
	public void unmarshall(IIPCInputMessage message) throws IPCException 
	{
		IIPCBufferInputStream bis = message.getBufferInputStream();
		short memberType = bis.readInt16Item();
		// Stops before reading any field if the leading id differs from the one marshall writes.
		if (memberType != getType())
			throw new IPCException(0L, this.getClass().getName(),
					"id should have been "
							+ getType() + " received "
							+ memberType);
		CodeObjectCollection<TypeReference> coll = new CodeObjectCollection<TypeReference>(this.implementationTypes);
		coll.unmarshall(message);
		// New objects are always assigned here, so privateImplements is non-null after
		// unmarshalling even if it was null when sent.
		this.privateImplements = new TypeReference();
		this.privateImplements.unmarshall(message);
		this.type = new TypeReference();
		this.type.unmarshall(message);
		super.unmarshall(message);
	}
}
