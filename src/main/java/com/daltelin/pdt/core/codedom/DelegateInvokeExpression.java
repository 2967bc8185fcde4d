/*
 * Describes invoking a delegate through a target expression with an ordered list of argument
 * expressions. Traversal visits the arguments as one collection child before the target.
 * Marshalling writes the tag, then the target's tag and data, then the argument collection.
 * Unmarshall reads in the same order, rebuilds the target through the factory, and hands this
 * object's own list to the collection reader.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Can be used to represent an invocation event abstraction of a delegate.
 */
public class DelegateInvokeExpression extends CodeExpression {

    private CodeExpression targetObject;
    private List<CodeExpression> parameters = new ArrayList<CodeExpression>();
	
	public DelegateInvokeExpression() {
	}
	
	public List<CodeExpression> getParameters() {
		// Returns the live list, so changes made through it alter this expression.
		return parameters;
	}

	public void setParameters(List<CodeExpression> parameters) {
		// Replaces the list reference; later marshalling, unmarshalling and traversal use the new
		// list.
		this.parameters = parameters;
	}

	public CodeExpression getTargetObject()
	{
		return this.targetObject;
	}
	
	public void setTargetObject(CodeExpression targetObject)
	{
		this.targetObject = targetObject;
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
		// Arguments come first and the target second, which is the reverse of the order used on
		// the wire.
		return new CodeObject[] {new CodeObjectCollection<CodeExpression>(getParameters()), getTargetObject()};

	}

	public short getType()
	{
		return 38;
	}

	
	public void marshall(IIPCOutputMessage msg) throws IPCException
	{
		IIPCBufferOutputStream stream = msg.getBufferOutputStream();

		stream.writeInt16Item(0, (byte)0, getType());
		stream.writeInt16Item(0, (byte)0, targetObject.getType());
        targetObject.marshall(msg);
        
		// The arguments follow the target in the stream, and unmarshall reads them in that same
		// order.
		CodeObjectCollection<CodeExpression> col = new CodeObjectCollection<CodeExpression>(parameters);
        col.marshall(msg);
	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException
	{
		IIPCBufferInputStream stream = msg.getBufferInputStream();

		short id = stream.readInt16Item();
		if (id != getType())
		{
			throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received "+id);
		}

		short targetType = stream.readInt16Item();
		targetObject = CodeDomObjectFactory.newCodeObjectExpression(targetType);
		targetObject.unmarshall(msg);

		// The collection wraps this object's own parameters list, the same way marshall wraps it.
		CodeObjectCollection<CodeExpression> col = new CodeObjectCollection<CodeExpression>(parameters);
        col.unmarshall(msg);

	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DelegateInvokeExpression) {
			DelegateInvokeExpression invoke = (DelegateInvokeExpression)obj;
			boolean ok = invoke.getTargetObject().equals(targetObject);
			if (ok) {
				// Arguments are compared element by element and in order through Arrays.equals. So
				// [a, b] and [b, a] are not equal, and lists of different lengths are never equal.
				return Arrays.equals(invoke.getParameters().toArray(new CodeExpression[]{}), parameters.toArray(new CodeExpression[]{}));
			}
			return false;
		}
		return false;
	}

}
