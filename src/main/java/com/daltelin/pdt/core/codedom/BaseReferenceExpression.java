/*
 * Represents a base-reference expression node that carries no data of its own: it walks a visitor
 * over its children and sends or checks only its type id over IPC.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class BaseReferenceExpression extends CodeExpression {

	@Override
	public void accept(CodeDomVisitor visitor) {
		// A false result from preVisit skips the node entirely, including visit, the children and
		// postVisit.
		boolean visit = visitor.preVisit(this);
		if (visit && !visitor.isDone()) {
			boolean visitChildren = visitor.visit(this);
			if (visitChildren && !visitor.isDone()) {
				CodeObject[] children = this.getChildren();
				// Null children are skipped, and isDone is checked after each child, so a finished
				// visitor stops the loop early.
				for (CodeObject element : children) {
					if (element != null)
						element.accept(visitor);
					if (visitor.isDone()) {
						break;
					}
				}
			}
			if (!visitor.isDone())
				visitor.postVisit(this);
		}
	}

	@Override
	public short getType() {

		return 25;
	}

	@Override
	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream stream = msg.getBufferOutputStream();
		// Only the type id 25 is written, which is why unmarshall reads a single short.
		stream.writeInt16Item(0, (byte) 0, getType());
	}

	@Override
	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream stream = msg.getBufferInputStream();
		// Make sure that the received id matches this object's type
		short id = stream.readInt16Item();
		if (id != this.getType())
			throw new IPCException(0L, this.getClass().getName(), "id should have been " + this.getType() + " received " + id);
	}

	/**
	 * Returns whether the given object or primitive is the same as this one.
	 */
	@Override
	public boolean equals(Object obj) {
		// Every instance compares equal, because the class declares no fields to tell them apart.
		if (obj instanceof BaseReferenceExpression) {
			return true;
		}
		return false;
	}

}
