/*
 * Represents a reference to a method parameter by name in the code DOM tree, and carries that name
 * across the IPC link. marshall writes the class's type code and then the name string. unmarshall
 * reads the code back, throws an IPCException for any other value, and then reads the name, so
 * both sides must keep the same order.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class ArgumentReferenceExpression extends CodeExpression {

	private String parameterName;

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	@Override
	public void accept(CodeDomVisitor visitor) {
		// postVisit still runs when preVisit returned true and the visitor is not done, even if
		// visit returned false and the children were skipped.
		boolean continueVisit = visitor.preVisit(this);
		if (continueVisit && !visitor.isDone()) {
			continueVisit = visitor.visit(this);
			if (continueVisit && !visitor.isDone()) {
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

	/**
	 * Code 40 is written ahead of the name and checked on read. Parent statements such as
	 * AssignStatement also write it before marshalling this object, so the reader knows which
	 * class to build.
	 */
	public short getType() {
		return 40;
	}

	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();

		bos.writeInt16Item(0, (byte) 0, getType());

		bos.writeStringItem(0, (byte) 0, parameterName, 301989888);
	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();

		short id = bis.readInt16Item();

		if (id != getType()) {
			throw new IPCException(0L,
					getClass().getName(), "id should have been " + getType()
							+ " received " + id);
		}

		parameterName = bis.readStringItem();
	}

	@Override
	public boolean equals(Object original) {
		if (original instanceof ArgumentReferenceExpression) {
			ArgumentReferenceExpression argRef = (ArgumentReferenceExpression) original;
			// Two references are equal when their parameter names match; no other state is
			// compared.
			return argRef.getParameterName().equals(parameterName);
		} else {
			return false;
		}
	}
}
