/*
 * A leaf expression with no fields of its own, whose whole marshalled form is its type tag;
 * unmarshall only reads that tag back and rejects any other value with an IPCException.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class PropertySetValueReferenceExpression extends CodeExpression {

	public PropertySetValueReferenceExpression() {
		super();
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
						// Children come from the inherited getChildren, since this class declares
						// none of its own.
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
	 * @see com.daltelin.pdt.core.codedom.CodeObject#getType()
	 */
	public short getType() {
		return 34;
	}

	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();
		bos.writeInt16Item(0, (byte) 0, getType());
	}

	/**
	 * Consumes exactly one int16 item, matching what marshall writes, so the next item in the
	 * message is left for the following reader.
	 */
	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();
		short id = bis.readInt16Item();
		if (id != getType())
			throw new IPCException(0, getClass().getName(), "id should have been " + getType()
					+ " received " + id);
	}

}
