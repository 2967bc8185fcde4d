/*
 * Models attaching a listener expression to an event reference. The event reference is always an
 * EventReferenceExpression, so marshall writes it directly after type code 22 with no separate
 * tag. The listener can be any expression, so its own type code is written before it. unmarshall
 * mirrors this: it constructs an EventReferenceExpression outright, then reads the listener's code
 * and builds the listener with CodeDomObjectFactory.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class AttachEventStatement extends CodeStatement {

	private EventReferenceExpression eventRef;
	private CodeExpression listener;

	public AttachEventStatement() {
	}

	/**
	 * Stores the event reference directly and the listener through its setter.
	 */
	public AttachEventStatement(EventReferenceExpression eventRef,
			CodeExpression listener) {
		this();
		this.eventRef = eventRef;
		setListener(listener);
	}

	public void setListener(CodeExpression listener) {
		this.listener = listener;
	}

	public CodeExpression getListener() {
		return listener;
	}

	public EventReferenceExpression getEventReference() {
		return eventRef;
	}

	public void setEventReference(EventReferenceExpression eventRef) {
		this.eventRef = eventRef;
	}

	@Override
	public void accept(CodeDomVisitor visitor) {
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
	 * Visitors reach the event reference before the listener, the same order used on the wire.
	 */
	public CodeObject[] getChildren() {
		return new CodeObject[] { getEventReference(), getListener() };
	}

	public short getType() {
		return 22;
	}

	@Override
	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();

		bos.writeInt16Item(0, (byte) 0, getType());

		eventRef.marshall(msg);

		// The listener must be set before marshalling, because its type code is taken here as the
		// tag.
		bos.writeInt16Item(0, (byte) 0, listener.getType());
		listener.marshall(msg);

	}

	@Override
	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();
		short id = bis.readInt16Item();

		if (id != getType()) {
			throw new IPCException(0L,
					getClass().getName(), "id should have been " + getType()
							+ " received " + id);
		}

		// A new instance replaces any earlier event reference before its fields are read.
		eventRef = new EventReferenceExpression();
		eventRef.unmarshall(msg);

		short lt = bis.readInt16Item();
		listener = CodeDomObjectFactory.newCodeObjectExpression(lt);
		listener.unmarshall(msg);
	}

	public boolean equals(Object original) {
		if (original instanceof AttachEventStatement) {
			AttachEventStatement attach = (AttachEventStatement) original;
			// The listener is compared before the event reference, and both must match for true.
			if (!attach.getListener().equals(listener)) {
				return false;
			} else if (!attach.getEventReference().equals(eventRef)) {
				return false;
			} else
				return true;
		} else {
			return false;
		}
	}

	public String toString() {
		// The listener prints before the event reference, the reverse of the field order.
		return "Attach Event: " + listener + " " + eventRef;
	}

}
