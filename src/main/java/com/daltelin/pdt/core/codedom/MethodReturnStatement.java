/*
 * Represents a return statement holding an optional expression, which may be null. It walks that
 * expression during visitor traversal and writes it to an IPC buffer stream: first its own type
 * id, then the expression's type tag (0 when absent), then the expression's own fields. unmarshall
 * reads back in the same order.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.Objects;

/**
 * DOM data object representing a method return.
 * 
 */
public class MethodReturnStatement extends CodeStatement {
    private CodeExpression expression;

	public CodeExpression getExpression() {
		return expression;
	}

	public void setExpression(CodeExpression expression) {
		this.expression = expression;
	}

	@Override
	public void accept(CodeDomVisitor visitor) {
		// If preVisit returns false or the visitor is already done, visit, the children and
		// postVisit are all skipped.
		boolean doChildren = visitor.preVisit(this);
		if (!doChildren || visitor.isDone())
			return;

		boolean accepted = visitor.visit(this);
		if (accepted && !visitor.isDone()) {
			CodeObject[] children = getChildren();
			// A null expression slot is skipped, and traversal stops as soon as the visitor
			// reports done.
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
		// The array always has exactly one slot, which holds null when there is no expression.
		return new CodeObject[] {expression};
	}

	@Override
	public short getType() {
		// This id is written first by marshall and checked first by unmarshall.
		return 29;
	}

	@Override
	public void marshall(IIPCOutputMessage outputMessage) throws IPCException {
		IIPCBufferOutputStream bs = outputMessage.getBufferOutputStream();
		bs.writeInt16Item(0, (byte)0, getType());
		if (expression == null)
			bs.writeInt16Item(0, (byte)0, (short)0);
		else {
			bs.writeInt16Item(0, (byte)0, expression.getType());
			expression.marshall(outputMessage);
		}
	}

	@Override
	public void unmarshall(IIPCInputMessage inputMessage) throws IPCException {
		IIPCBufferInputStream bs = inputMessage.getBufferInputStream();
		short type = bs.readInt16Item();
		if (type != getType())
			throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received " + type);
		// A tag of 0 means no expression was written, so the current field is left unchanged.
		type = bs.readInt16Item();
		if (type != 0) {
			expression = CodeDomObjectFactory.newCodeObjectExpression(type);
			expression.unmarshall(inputMessage);
		}
	}

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MethodReturnStatement)  {
            MethodReturnStatement methReturn = (MethodReturnStatement)obj;
            // Equality depends only on the expression, so two returns with null expressions are
            // equal.
            return Objects.equals(methReturn.getExpression(), expression);
        }
        return false;
    }
    
	@Override
	public String toString() {
		return "Return: " + expression;
	}
}
