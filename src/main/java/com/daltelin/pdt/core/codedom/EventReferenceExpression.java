package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

/**
 * This reference expression indicates an event name that is
 * associated with the target object.
 */
public class EventReferenceExpression extends CodeExpression 
{
	private CodeExpression targetObject;
	private String eventName;
	
	public EventReferenceExpression()
	{
		super();
	}
	
	public EventReferenceExpression(CodeExpression target, String name)
	{
		this();
		setTargetObject(target);
		eventName = name;
	}
	
	/**
	 * Member Objects
	 */
	public void setTargetObject(CodeExpression targetObject) 
	{
		this.targetObject = targetObject;
	}

	public CodeExpression getTargetObject()
	{
		return targetObject;
	}

	public String getEventName() 
	{
		return eventName;
	}

	public void setEventName(String eventName) 
	{
		this.eventName = eventName;
	}
	
	
	/**
	 * Visitor methods
	 */
	
	@Override
	public void accept(CodeDomVisitor vOEPlugIn) 
	{
		// preVisit false skips the node completely. visit false skips only the children. isDone is
		// rechecked after each child so a visitor can stop the whole walk at once.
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
		// The only child is the target, which may be null; accept skips null children.
		CodeObject[] list = {getTargetObject()};

		return list;
	}

	/**
	 * 	IPC Support
	 */

	@Override
	public short getType() 
	{
		return IPCCodeDomMessageIds.CODEDOM_CODE_EVENT_REFERENCE_EXPR;
	}

	/**
	 * Wire order is own type id, event name, target type id, then the target's own items.
	 * unmarshall reads them in exactly this order. targetObject must be non-null here, or getType
	 * throws NullPointerException.
	 */
	@Override
	public void marshall(IIPCOutputMessage aMsg) throws IPCException
	{
		IIPCBufferOutputStream out = aMsg.getBufferOutputStream();
		
		// Write the type of object being marshalled.
		out.writeInt16Item((byte)0, (byte)0, this.getType());

		// Write class specific items
		out.writeStringItem((byte)0, (byte)0, eventName, 301989888);
		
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
		// A different leading id means the stream is not positioned at an event reference. Stop
		// here rather than read the wrong items.
		if (type != this.getType())
		{
			// Oops. We did something wrong.
			throw new IPCException(0, this.getClass().getName(), "id should have been " + this.getType() + " received " + type);
		}
		
		// Read class specific items
		eventName = in.readStringItem();

		// Read the target object expression type to instantiate the correct object.
		type = in.readInt16Item();
		
		// Create a new target object of the type specified and then let it 
		// unmarshall itself.
		targetObject = CodeDomObjectFactory.newCodeObjectExpression(type);
		// The target's id is read twice. It is read once above so the factory can build the right
		// class. The target's own unmarshall then reads and checks its leading id again.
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
		if (obj instanceof EventReferenceExpression)
		{
			EventReferenceExpression objCast = (EventReferenceExpression) obj;
			
			// Throws NullPointerException if the compared object has a null event name or target.
			// Two null targets never compare equal.
			if (objCast.getEventName().equals(this.eventName) &&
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
}
