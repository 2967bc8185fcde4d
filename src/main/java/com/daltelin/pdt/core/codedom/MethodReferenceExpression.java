/*
 * Names a method on a target expression, with optional type arguments, and serves as the callee
 * inside MethodInvokeExpression. marshall writes the id, the name string, the target's type id and
 * body, then the type arguments. unmarshall passes that target id to CodeDomObjectFactory to
 * create the target expression before reading its body. accept visits the target and then the type
 * arguments. Equality needs equal names, equal targets and type arguments that are equal pairwise
 * and in order.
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

public class MethodReferenceExpression extends CodeExpression {
    private String methodName;
    private CodeExpression targetObject;
    /**
     * Created empty by the no-arg constructor, which the other constructor chains to. It is
     * returned directly by getTypeArguments.
     */
    private List<TypeReference> typeArguments;

    public MethodReferenceExpression() {
      this.typeArguments = new ArrayList<TypeReference>();
    }

    public void setTargetObject(CodeExpression targetObject) {
		this.targetObject = targetObject;
	}
	public MethodReferenceExpression(CodeExpression targetObject, String methodName) {
    	this();
    	this.methodName = methodName;
    	setTargetObject(targetObject);
    }
    
    public CodeExpression getTargetObject() {
      return this.targetObject;
    }

    public List<TypeReference> getTypeArguments() {
      return this.typeArguments;
    }

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String name) {
		this.methodName = name;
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
		return new CodeObject[] {getTargetObject(), new CodeObjectCollection<TypeReference>(typeArguments)};
	}

	@Override
	public short getType() {
		return 12;
	}

	@Override
	public void marshall(IIPCOutputMessage outputMessage) throws IPCException {
		IIPCBufferOutputStream bs = outputMessage.getBufferOutputStream();
		bs.writeInt16Item(0, (byte)0, getType());
		bs.writeStringItem(0, (byte)0, methodName, 301989888);
		// Writing the target's id first lets unmarshall choose the expression class. targetObject
		// must be non-null at this point.
		bs.writeInt16Item(0, (byte)0, targetObject.getType());
		targetObject.marshall(outputMessage);
		new CodeObjectCollection<TypeReference>(typeArguments).marshall(outputMessage);
	}

	@Override
	public void unmarshall(IIPCInputMessage inputMessage) throws IPCException {
		IIPCBufferInputStream bs = inputMessage.getBufferInputStream();
		short type = bs.readInt16Item();
		if (type != getType())
			throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received " + type);
		methodName = bs.readStringItem();
		// Reuses the local variable to hold the target's id once this object's own id has been
		// checked.
		type = bs.readInt16Item();
		// The factory is given the id just read, and the object it returns then reads its own
		// fields from the same message.
		targetObject = CodeDomObjectFactory.newCodeObjectExpression(type);
		targetObject.unmarshall(inputMessage);
		new CodeObjectCollection<TypeReference>(typeArguments).unmarshall(inputMessage);
	}

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MethodReferenceExpression)  {
            MethodReferenceExpression methodRef = (MethodReferenceExpression)obj;
            // The other object's name and target are dereferenced, so both must be set.
            boolean flag = ((methodRef.getMethodName().equals(methodName) && methodRef.getTargetObject().equals(targetObject)));
            if (flag)
                return (Arrays.equals(methodRef.getTypeArguments().toArray(new TypeReference[0]), typeArguments.toArray(new TypeReference[0])));
        }
        return false;
    }
    
    @Override
    public String toString(){
        // For example, a target that prints as obj and the name run give "obj:run"; a null target
        // gives "null:run".
        return targetObject + ":" + methodName;
    }
}
