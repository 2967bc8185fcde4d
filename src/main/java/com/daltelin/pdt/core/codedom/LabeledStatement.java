/*
 * Models a statement that carries a label and holds one inner statement. Its wire form is its own
 * type code, the label string, then the inner statement's code followed by that statement's own
 * data, and unmarshall reads it back in the same order.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class LabeledStatement extends CodeStatement {

	private String label;
	private CodeStatement statement;
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public CodeStatement getStatement() {
		return statement;
	}

	public void setStatement(CodeStatement statement) {
		this.statement = statement;
	}

	@Override
	public void accept(CodeDomVisitor visitor) {
		boolean doVisitChildren = visitor.preVisit(this);
		if (doVisitChildren && !visitor.isDone()) {
			doVisitChildren = visitor.visit(this);
			if (doVisitChildren && !visitor.isDone()) {
				CodeObject[] children = getChildren();
				for (CodeObject element : children) {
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

	@Override
	public CodeObject[] getChildren() {
		// The label is plain text and not a child, so only the inner statement is visited.
		return new CodeObject[] { getStatement() };
	}

	@Override
	public short getType() {
		return 30;
	}

	@Override
	public void marshall(IIPCOutputMessage message) throws IPCException {
		IIPCBufferOutputStream bos = message.getBufferOutputStream();
		bos.writeInt16Item(0, (byte) 0, getType());
		bos.writeStringItem(0, (byte) 0, label,
				301989888);
		// Requires a non-null statement. Writing its code first lets unmarshall create the right
		// statement class before reading it.
		bos.writeInt16Item(0, (byte) 0, statement.getType());
		statement.marshall(message);
	}

	@Override
	public void unmarshall(IIPCInputMessage message) throws IPCException {
		IIPCBufferInputStream bis = message.getBufferInputStream();
		short stmtType = bis.readInt16Item();
		// A mismatched leading code means the stream is not positioned at a labeled statement, so
		// reading stops with an IPCException naming both codes.
		if (stmtType != getType())
			throw new IPCException(0L, this.getClass().getName(),
					"id should have been "
							+ getType() + " received "
							+ stmtType);
		label = bis.readStringItem();
		stmtType = bis.readInt16Item();
		statement = CodeDomObjectFactory.newCodeObjectStatement(stmtType);
		statement.unmarshall(message);
	}
}
