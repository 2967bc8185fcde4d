/*
 * Models an assignment of one expression to another, holding a left and a right expression. Both
 * sides are polymorphic, so marshall writes type code 5 and then, for each side, its type code
 * followed by its own data, left before right. unmarshall reads each code, asks
 * CodeDomObjectFactory for a matching instance, and lets that instance read the rest, in the same
 * left-then-right order.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class AssignStatement extends CodeStatement {

	private CodeExpression left;

	private CodeExpression right;

	public AssignStatement() {
	}

	public AssignStatement(CodeExpression left, CodeExpression right) {
		this();
		setLeft(left);
		setRight(right);
		setLine(line);
	}

	/**
	 * Runs the two-argument constructor first, then sets the given line on the statement.
	 */
	public AssignStatement(CodeExpression left, CodeExpression right,
			CodeLine line) {
		this(left, right);
		this.setLine(line);
	}

	public CodeExpression getLeft() {
		return left;
	}

	public void setLeft(CodeExpression left) {
		this.left = left;
	}

	public CodeExpression getRight() {
		return right;
	}

	public void setRight(CodeExpression right) {
		this.right = right;
	}

	@Override
	public void accept(CodeDomVisitor visitor) {
		boolean continueVisit = visitor.preVisit(this);
		if (continueVisit && !visitor.isDone()) {
			continueVisit = visitor.visit(this);
			if (continueVisit && !visitor.isDone()) {
				// The children are the left and then the right expression; a null side is skipped
				// rather than visited.
				for (CodeObject obj : getChildren()) {
					if (obj != null) {
						obj.accept(visitor);
					}
					if (visitor.isDone()) {
						break;
					}
				}
			}
			if (!visitor.isDone()) {
				visitor.postVisit(this);
			}
		}
	}

	public CodeObject[] getChildren() {
		return new CodeObject[] { getLeft(), getRight() };
	}

	public short getType() {
		return 5;
	}

	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();

		bos.writeInt16Item(0, (byte) 0, getType());

		// Both sides must be set before marshalling, since each one's type code is read here.
		bos.writeInt16Item(0, (byte) 0, left.getType());
		left.marshall(msg);

		bos.writeInt16Item(0, (byte) 0, right.getType());
		right.marshall(msg);

	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();

		short id = bis.readInt16Item();

		if (id != getType()) {
			throw new IPCException(0L,
					getClass().getName(), "id should have been " + getType()
							+ " received " + id);
		}

		// Example: with an ArgumentReferenceExpression on the left, the stream holds 5, 40, 40 and
		// then the name. The 5 was checked above, this read takes the first 40 to choose the
		// class, and that object's unmarshall checks the second 40.
		short lt = bis.readInt16Item();
		left = CodeDomObjectFactory.newCodeObjectExpression(lt);
		left.unmarshall(msg);
		short rt = bis.readInt16Item();
		right = CodeDomObjectFactory.newCodeObjectExpression(rt);
		right.unmarshall(msg);
	}

	public boolean equals(Object original) {
		if (original instanceof AssignStatement) {
			AssignStatement assign = (AssignStatement) original;
			// Both sides must be equal for true; this method does not look at the statement's
			// line.
			if (!assign.getLeft().equals(left) || !assign.getRight().equals(right))
				return false;
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
		// Each side prints through its own toString.
		return "Assign: " + getLeft() + " = " + getRight();
	}

}
