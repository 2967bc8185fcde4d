/*
 * Statement that removes a listener from an event, holding the event reference and the listener
 * expression as public fields and as its two children in that order. The marshalled form is the
 * statement tag, the event reference, then the listener's tag and the listener itself, and
 * unmarshall rebuilds both fields from that sequence.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class RemoveEventStatement extends CodeStatement {

	public EventReferenceExpression eventRef;
	public CodeExpression listener;

	public RemoveEventStatement() {
		super();
	}

	public RemoveEventStatement(EventReferenceExpression eventRef, CodeExpression listener) {
		this.eventRef = eventRef;
		this.listener = listener;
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
		// Either entry may be null, for example after the no-argument constructor, and accept
		// skips null children.
		return new CodeObject[] {eventRef, listener};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.core.codedom.CodeObject#getType()
	 */
	public short getType() {
		return 28;
	}

	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();
		bos.writeInt16Item(0, (byte) 0, getType());
		// No tag precedes the event reference because unmarshall always creates an
		// EventReferenceExpression directly. The listener can be any expression, so it needs its
		// tag for the factory to choose the class.
		eventRef.marshall(msg);
		bos.writeInt16Item(0, (byte) 0, listener.getType());
		listener.marshall(msg);
	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();
		short id = bis.readInt16Item();
		if (id != getType())
			throw new IPCException(0, getClass().getName(), "id should have been " + getType()
					+ " received " + id);
		eventRef = new EventReferenceExpression();
		eventRef.unmarshall(msg);
		id = bis.readInt16Item();
		listener = CodeDomObjectFactory.newCodeObjectExpression(id);
		listener.unmarshall(msg);
	}

	public String toString() {
		return "Remove Event: " + eventRef + " " + listener;
	}
}
