/*
 * Holds one named argument of an attribute: a name paired with an expression value. It extends
 * CodeObject directly rather than a statement or expression class. On the wire it writes type code
 * 63, the name string, the value's type code and the value's data. unmarshall reads the same
 * sequence and builds the value through CodeDomObjectFactory from that code.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class AttributeArgument extends CodeObject {

	private String name;

	private CodeExpression value;

	public AttributeArgument() {

	}

	public AttributeArgument(String name, CodeExpression value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CodeExpression getValue() {
		return value;
	}

	public void setValue(CodeExpression value) {
		this.value = value;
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

	@Override
	public CodeObject[] getChildren() {
		// Only the value is a child; the name is a plain string and is not visited.
		return new CodeObject[] { getValue() };
	}

	@Override
	public short getType() {
		return 63;
	}

	@Override
	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();
		bos.writeInt16Item(0, (byte) 0, getType());

		bos.writeStringItem(0, (byte) 0, name, 301989888);
		// The value must be set before marshalling, since its type code is read here to tag the
		// data that follows.
		bos.writeInt16Item(0, (byte) 0, value.getType());
		value.marshall(msg);

	}

	@Override
	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();
		short id = bis.readInt16Item();
		if (id != getType()) {
			throw new IPCException(0L,
					this.getClass().getName(), "id should have been "
							+ getType() + " received " + id);
		}
		name = bis.readStringItem();
		// The local id is reused for the value's type code once the header check has passed.
		id = bis.readInt16Item();
		value = CodeDomObjectFactory.newCodeObjectExpression(id);
		value.unmarshall(msg);
	}

}
