/*
 * Wraps a CodeStatement so it can stand where a CodeExpression is expected. The marshalled form is
 * this tag, the statement's tag, then the statement's own data. unmarshall uses the second tag to
 * create the statement through CodeDomObjectFactory before letting it read itself.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class StatementExpression extends CodeExpression {

	private CodeStatement statement;

	/**
	 * @param statement
	 */
	public StatementExpression(CodeStatement statement) {
		this.statement = statement;
	}

	public StatementExpression() {
	}

	/**
	 * @param statement
	 *            The statement to set.
	 */
	public void setStatement(CodeStatement statement) {
		this.statement = statement;
	}

	/**
	 * @return Returns the statement.
	 */
	public CodeStatement getStatement() {
		return statement;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.core.codedom.CodeObject#getType()
	 */
	public short getType() {
		return 62;
	}

	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();
		bos.writeInt16Item(0, (byte) 0, getType());
		// The statement writes its tag again inside marshall: the factory reads this copy, and the
		// statement's own check reads the other. statement must be set before marshalling.
		bos.writeInt16Item(0, (byte) 0, statement.getType());
		statement.marshall(msg);
	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();
		short id = bis.readInt16Item();
		if (id != getType())
			throw new IPCException(0, getClass().getName(), "id should have been " + getType()
					+ " received " + id);
		id = bis.readInt16Item();
		statement = CodeDomObjectFactory.newCodeObjectStatement(id);
		statement.unmarshall(msg);
	}
}
