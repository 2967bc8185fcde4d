/*
 * Represents a call as a method reference plus an ordered list of argument expressions. The
 * constructors either take a ready MethodReferenceExpression or build one from a target expression
 * and a name, and append any argument array to the list. accept visits the arguments and then the
 * method reference, stopping when the visitor is done. On the wire it is the id, the reference's
 * own marshalled form, then the argument collection, and unmarshall reads them in the same order.
 * Equality needs an equal reference and arguments that are equal pairwise and in order.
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

/**
 * DOM reference data object representing a method invocation. (e.g. <tt>object.method(param0,param1)</tt>) contains a reference
 * to a method and a list of argument of type <tt>CodeExpression</tt>
 * 
 */
public class MethodInvokeExpression extends CodeExpression {
	private List<CodeExpression> parameters = new ArrayList<>();
	private MethodReferenceExpression method;

	public MethodInvokeExpression() {
		
	}
	
	public MethodInvokeExpression(MethodReferenceExpression method) {
		this();
		this.method = method;
	}

    public MethodInvokeExpression(CodeExpression targetObject, String methodName) {
    	this();
    	this.method = new MethodReferenceExpression(targetObject, methodName);
    }
    
	/**
	 * Arguments are added in array order. A null array makes Arrays.asList throw
	 * NullPointerException.
	 */
	public MethodInvokeExpression(MethodReferenceExpression method, CodeExpression[] parameters) {
		this();
		this.method = method;
		this.parameters.addAll(Arrays.asList(parameters));
	}
	
	public MethodInvokeExpression(CodeExpression targetObject, String methodName, CodeExpression[] parameters) {
		this();
		this.method = new MethodReferenceExpression(targetObject, methodName);
		this.parameters.addAll(Arrays.asList(parameters));
	}
	
	public MethodReferenceExpression getMethod() {
		return method;
	}
	
	/**
	 * The index follows List.get, so an out-of-range position throws IndexOutOfBoundsException.
	 */
	public CodeExpression getParameter(int position) {
		return parameters.get(position);
	}
	
	public void setMethod(MethodReferenceExpression method) {
		this.method = method;
	}
	
	/**
	 * Stores the caller's list itself, so later changes made through either reference are shared.
	 */
	public void setParameters(List<CodeExpression> parameters) {
		this.parameters = parameters;
	}
	
	public List<CodeExpression> getParameters() {
		return parameters;
	}
	
	public void addParameter(CodeExpression parameter) {
		parameters.add(parameter);
	}

	@Override
	public void accept(CodeDomVisitor visitor) {
		boolean doChildren = visitor.preVisit(this);
		if (!doChildren || visitor.isDone())
			return;

		boolean accepted = visitor.visit(this);
		if (accepted && !visitor.isDone()) {
			CodeObject[] children = getChildren();
			for (CodeObject child : children) {
				if (child != null)
					child.accept(visitor);
				if (visitor.isDone())
					break;
			}
		}
		if (!visitor.isDone())
			visitor.postVisit(this);
	}

	@Override
	public CodeObject[] getChildren() {
		// Arguments are visited before the method reference.
		return new CodeObject[] {new CodeObjectCollection<CodeExpression>(parameters), method};
	}

	@Override
	public short getType() {
		return 13;
	}

	@Override
	public void marshall(IIPCOutputMessage outputMessage) throws IPCException {
		IIPCBufferOutputStream bs = outputMessage.getBufferOutputStream();
		bs.writeInt16Item(0, (byte)0, getType());
		// method must be set, since it is written with no presence marker. Its own marshall begins
		// with its own id.
		method.marshall(outputMessage);
		new CodeObjectCollection<>(parameters).marshall(outputMessage);
	}

	@Override
	public void unmarshall(IIPCInputMessage inputMessage) throws IPCException {
		IIPCBufferInputStream bs = inputMessage.getBufferInputStream();
		short type = bs.readInt16Item();
		if (type != getType())
			throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received " + type);
		// No type short comes before the reference, so it is always rebuilt as a
		// MethodReferenceExpression.
		method = new MethodReferenceExpression();
		method.unmarshall(inputMessage);
		new CodeObjectCollection<>(parameters).unmarshall(inputMessage);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MethodInvokeExpression)  {
			MethodInvokeExpression methodInvoke = (MethodInvokeExpression)obj;
			// The other object's method is dereferenced, so it must be set for the comparison to
			// run.
			boolean flag = methodInvoke.getMethod().equals(method);
			if (flag) {
				return (Arrays.equals(methodInvoke.getParameters().toArray(new CodeExpression[0]), parameters.toArray(new CodeExpression[0])));
			}
		}
		return false;
    }
	
	@Override
	public String toString() {
		// For example, a reference that prints as x:foo with arguments a and b gives "Method
		// Invoke: x:foo([a, b])", where a and b are the arguments' own toString values.
		return "Method Invoke: " + method + "(" + Arrays.toString(parameters.toArray(new CodeExpression[parameters.size()])) + ")";
	}
}
