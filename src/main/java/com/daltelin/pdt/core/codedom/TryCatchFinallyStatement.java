/*
 * Models a try statement as three lists: catch clauses, finally statements and try statements.
 * getChildren has the visitor walk catch, finally, then try. After the tag, marshall and
 * unmarshall use the order catch, try, finally. The two orders differ; only the marshall and
 * unmarshall orders must match each other. Every list starts out empty from its field initializer
 * unless a constructor replaces it.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TryCatchFinallyStatement extends CodeStatement {

	private List<CatchClause> catchClauses = new ArrayList<CatchClause>();
	private List<CodeStatement> finallyStatements = new ArrayList<CodeStatement>();
	private List<CodeStatement> tryStatements = new ArrayList<CodeStatement>();

	public TryCatchFinallyStatement() {
		super();
	}

	/**
	 * @param catchClauses
	 * @param finallyStatements
	 * @param tryStatements
	 */
	public TryCatchFinallyStatement(List<CatchClause> catchClauses,
			List<CodeStatement> finallyStatements, List<CodeStatement> tryStatements) {
		// The lists are stored as given, not copied, so the caller and this object share them, and
		// a null argument leaves that field null.
		this.catchClauses = catchClauses;
		this.finallyStatements = finallyStatements;
		this.tryStatements = tryStatements;
	}

	public TryCatchFinallyStatement(CatchClause[] catchClauses, CodeStatement[] finallyStatements,
			CodeStatement[] tryStatements) {
		// catchClauses must be non-null here, since Collections.addAll on a null array throws
		// NullPointerException. The other two arrays are optional, and a null one keeps the empty
		// list from the initializer.
		this.catchClauses = new ArrayList<CatchClause>();
		Collections.addAll(this.catchClauses, catchClauses);
		if (finallyStatements != null) {
			this.finallyStatements = new ArrayList<CodeStatement>();
			Collections.addAll(this.finallyStatements, finallyStatements);
		}
		if (tryStatements != null) {
			this.tryStatements = new ArrayList<CodeStatement>();
			Collections.addAll(this.tryStatements, tryStatements);
		}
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
		// New CodeObjectCollection objects are built on each call, one per list, in the order
		// catch, finally, try.
		return new CodeObject[] {new CodeObjectCollection<CatchClause>(catchClauses),
				new CodeObjectCollection<CodeStatement>(finallyStatements),
				new CodeObjectCollection<CodeStatement>(tryStatements)};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.core.codedom.CodeObject#getType()
	 */
	public short getType() {
		return 27;
	}

	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();
		bos.writeInt16Item(0, (byte) 0, getType());
		// After the tag the write order is catch, try, finally, and unmarshall must read in
		// exactly that order.
		final CodeObjectCollection<CatchClause> ccol = new CodeObjectCollection<CatchClause>(
				catchClauses);
		ccol.marshall(msg);
		final CodeObjectCollection<CodeStatement> tcol = new CodeObjectCollection<CodeStatement>(
				tryStatements);
		tcol.marshall(msg);
		final CodeObjectCollection<CodeStatement> fcol = new CodeObjectCollection<CodeStatement>(
				finallyStatements);
		fcol.marshall(msg);
	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();
		short id = bis.readInt16Item();
		if (id != getType())
			throw new IPCException(0, getClass().getName(), "id should have been " + getType()
					+ " received " + id);
		// Reading goes through collections built around the current list fields, in the same
		// catch, try, finally order that marshall writes.
		final CodeObjectCollection<CatchClause> ccol = new CodeObjectCollection<CatchClause>(
				catchClauses);
		ccol.unmarshall(msg);
		final CodeObjectCollection<CodeStatement> tcol = new CodeObjectCollection<CodeStatement>(
				tryStatements);
		tcol.unmarshall(msg);
		final CodeObjectCollection<CodeStatement> fcol = new CodeObjectCollection<CodeStatement>(
				finallyStatements);
		fcol.unmarshall(msg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		// Only the fixed prefix is returned; the clauses and statements are not rendered.
		buffer.append("TryCatchFinally: ");

		return buffer.toString();

	}

	/**
	 * @return Returns the catchClauses.
	 */
	public List<CatchClause> getCatchClauses() {
		// Returns the field itself, not a copy, so changes made through it alter this statement.
		return catchClauses;
	}

	public List<CodeStatement> getTryStatements() {
		return tryStatements;
	}

	public List<CodeStatement> getFinallyStatements() {
		return finallyStatements;
	}
}
