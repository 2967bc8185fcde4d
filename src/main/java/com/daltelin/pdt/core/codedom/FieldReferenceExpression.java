package com.daltelin.pdt.core.codedom;

import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

/**
 * This class refers to a named field of a target object
 * expression.
 * 
 */
public class FieldReferenceExpression extends CodeExpression 
{
    private CodeExpression targetObject;
    /**
     * typeInfo is not marshalled, compared in equals or printed by toString, so it does not
     * survive an IPC round trip.
     */
    private ITypeInfo typeInfo;
    
    private String fieldName;

    public FieldReferenceExpression()
	{		
		super();
	}

	public FieldReferenceExpression(CodeExpression targetObject,
			String fieldName) 
	{
		this();
		setTargetObject(targetObject);
		setFieldName(fieldName);
	}

	public void setTargetObject(CodeExpression targetObject) 
	{
		this.targetObject = targetObject;
	}

	public CodeExpression getTargetObject()
	{
		return targetObject;
	}

	public String getFieldName() 
	{
		return fieldName;
	}

	public void setFieldName(String fieldName) 
	{
		this.fieldName = fieldName;
	}

	
	/**
	 * Visitor methods
	 */
	
	@Override
	public void accept(CodeDomVisitor vOEPlugIn) 
	{
		// preVisit false skips the node and its postVisit. visit false skips only the child
		// target. isDone ends the walk early.
		boolean preVisitOK = vOEPlugIn.preVisit(this);

		if (preVisitOK && !vOEPlugIn.isDone())
		{
			// Visit Object
			boolean visitOK = vOEPlugIn.visit(this);
		
			// Visit Object Children
			if (visitOK && !vOEPlugIn.isDone())
			{
				for(CodeObject child : getChildren())
				{
					if (child != null)
					{
						child.accept(vOEPlugIn);
					}					
					if (vOEPlugIn.isDone())
					{
						break;
					}
				}
			}
			
			// Visit end of object
			if (!vOEPlugIn.isDone())
			{
				vOEPlugIn.postVisit(this);
			}
		}
	}	
	
	@Override
	public CodeObject[] getChildren() 
	{
		// The only child is the target, which may be null; accept skips null entries.
		CodeObject[] list = {getTargetObject()};

		return list;
	}

	/**
	 * 	IPC Support
	 */

	@Override
	public short getType() 
	{
		return IPCCodeDomMessageIds.CODEDOM_CODE_FIELD_REFERENCE_EXPR;
	}

	/**
	 * Item order must match unmarshall exactly: own type id, field name, target type id, then the
	 * target's own items. A null targetObject throws NullPointerException here.
	 */
	@Override
	public void marshall(IIPCOutputMessage aMsg) throws IPCException
	{
		IIPCBufferOutputStream out = aMsg.getBufferOutputStream();
		
		// Write the type of object being marshalled.
		out.writeInt16Item((byte)0, (byte)0, this.getType());

		// Write class specific items
		out.writeStringItem((byte)0, (byte)0, fieldName, 301989888);
		
		// Write the target object expression type and then marshall the object.
		out.writeInt16Item((byte)0, (byte)0, targetObject.getType());
		targetObject.marshall(aMsg);
	}

	@Override
	public void unmarshall(IIPCInputMessage msg) throws IPCException
	{
		IIPCBufferInputStream in = msg.getBufferInputStream();

		// Make sure we are instantiating the correct kind of object.
		short type = (in.readInt16Item());
		// A mismatched leading id means the stream is out of step with this object. Fail rather
		// than misread the following items.
		if (type != this.getType())
		{
			// Oops. We did something wrong.
			throw new IPCException(0, this.getClass().getName(), "id should have been " + this.getType() + " received " + type);
		}
		
		// Read class specific items
		fieldName = in.readStringItem();

		// Read the target object expression type to instantiate the correct object.
		type = in.readInt16Item();
		
		// Create a new target object of the type specified and then let it 
		// unmarshall itself.
		targetObject = CodeDomObjectFactory.newCodeObjectExpression(type);
		// The target reads its own leading type id again and checks it against the id used by the
		// factory.
		targetObject.unmarshall(msg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof FieldReferenceExpression)
		{
			FieldReferenceExpression objCast = (FieldReferenceExpression) obj;
			
			// Throws NullPointerException if the compared object's field name or target is null.
			if (objCast.getFieldName().equals(this.fieldName) &&
					objCast.getTargetObject().equals(this.targetObject))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	public String toString() 
	{
		// For a target printing "obj" and field "count" this gives "obj:count". A null target
		// prints as "null:count".
		return targetObject + ":" + fieldName;
	}

  public void setTypeInfo(ITypeInfo info)
  {
    this.typeInfo = info;
  }
  
  public ITypeInfo getTypeInfo()
  {
    return typeInfo;
  }
}
