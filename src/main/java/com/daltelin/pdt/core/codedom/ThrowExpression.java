/*
 * Holds the expression being thrown as its one child, so visitors walk into it, and renders as
 * "throw" plus that expression. It cannot travel over IPC: marshall and unmarshall always raise
 * IPCException, so any marshall or unmarshall that reaches this node fails.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class ThrowExpression extends CodeExpression {

	/**
	 * Set only through the constructor; the no-argument constructor leaves it null, which
	 * getChildren passes on and accept skips.
	 */
	private CodeExpression throwExpression;

	public ThrowExpression() {
		super();
	}

	/**
	 * @param throwExpression
	 */
	public ThrowExpression(CodeExpression throwExpression) {
		this.throwExpression = throwExpression;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.core.codedom.CodeObject#marshall(com.galletro.ipccom.IIPCOutputMessage)
	 */
	public void marshall(IIPCOutputMessage msg) throws IPCException {
		throw new IPCException(0, getClass().getName(),
				"cannot marshall throw expression in code dom");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.core.codedom.CodeObject#unmarshall(com.galletro.ipccom.IIPCInputMessage)
	 */
	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		throw new IPCException(0, getClass().getName(),
				"cannot unmarshall throw expression in code dom");
	}

	public CodeExpression getThrowExpression() {
		return throwExpression;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.core.codedom.CodeObject#getType()
	 */
	public short getType() {
		return 68;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.core.codedom.CodeObject#accept(com.daltelin.pdt.core.codedom.CodeDomVisitor)
	 */
	public void accept(CodeDomVisitor visitor) {
		boolean visitChildren = visitor.preVisit(this);
		if (visitChildren)
			if (!visitor.isDone()) {
				visitChildren = visitor.visit(this);
				if (visitChildren)
					if (!visitor.isDone()) {
						CodeObject[] objects = getChildren();
						for (CodeObject element : objects) {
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.core.codedom.CodeObject#getChildren()
	 */
	public CodeObject[] getChildren() {
		return new CodeObject[] {throwExpression};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("throw");
		// With a null operand the result is just "throw"; otherwise a space and the operand's
		// toString follow, e.g. "throw x" when the operand renders as x.
		if (throwExpression != null) {
			buffer.append(" ");
			buffer.append(throwExpression.toString());
		}

		return buffer.toString();
	}

}
