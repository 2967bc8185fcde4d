package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;


/**
 * Holds raw source text as a statement.
 */
public class CodeSnippetStatement extends CodeStatement {
	public String code;

	public CodeSnippetStatement() {
		code = "";
	}

	/**
	 * Null is rejected here; the no-argument constructor starts with an empty string.
	 */
	public CodeSnippetStatement(String code) {
		if (code == null) {
			throw new IllegalArgumentException(
					"Code snippet statement cannot be null.");
		}
		this.code = code;
	}

	/**
	 * Gets the code of this snippet statement.
	 * 
	 * @return String the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Sets the code of this snippet statement.
	 * 
	 * @param value
	 *            the code
	 */
	public void setCode(String value) {
		code = value;
	}

	/**
	 * Accept a <CODE>CodeDomVisitor</CODE>
	 * 
	 * @param visitor
	 *            CodeDomVisitor
	 */
	public void accept(CodeDomVisitor visitor) {
		// Children are inherited from CodeStatement, so only the line is visited.
		boolean visit = visitor.preVisit(this);
		if (visit && !visitor.isDone()) {
			visit = visitor.visit(this);
			if (visit && !visitor.isDone()) {
				for (CodeObject element : getChildren()) {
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
	/**
	 * Not supported for snippet statements.
	 * 
	 * @return The type of object
	 */
	public short getType() {
		// Snippets have no wire type, so getType, marshall and unmarshall all throw. A
		// CodeObjectCollection holding one fails when marshalled, because it asks each element for
		// its type first.
		throw new NotImplementedException();
	}

	/**
	 * Not supported for snippet statements.
	 * 
	 * @param outMessage
	 *            The {@link com.galletro.ipccom.IIPCOutputMessage
	 *            IIPCOutputMessage} that is written to.
	 * @throws com.galletro.ipccom.IPCException
	 */
	public void marshall(IIPCOutputMessage outMessage) throws IPCException {
		throw new NotImplementedException();
	}

	/**
	 * Not supported for snippet statements.
	 * 
	 * @param inMessage
	 *            The {@link com.galletro.ipccom.IIPCInputMessage
	 *            IIPCInputMessage} that is read from.
	 * @throws com.galletro.ipccom.IPCException
	 */
	public void unmarshall(IIPCInputMessage inMessage) throws IPCException {
		throw new NotImplementedException();
	}

}
