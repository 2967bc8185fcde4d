/*
 * Models a loop node with init, test and increment parts and a body of statements, which visitors
 * reach through getChildren. The body list starts empty and is replaced as a whole by
 * setStatements; the other three parts start null, and accept skips null children.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.List;


public class IterationStatement extends CodeStatement {

	private CodeStatement incrementStatement;
	private CodeStatement initStatement;
	private List<CodeStatement> statements = new ArrayList<CodeStatement>();
	private CodeExpression testExpression;

	public CodeStatement getIncrementStatement() {
		return incrementStatement;
	}

	public void setIncrementStatement(CodeStatement incrementStatement) {
		this.incrementStatement = incrementStatement;
	}

	public CodeStatement getInitStatement() {
		return initStatement;
	}

	public void setInitStatement(CodeStatement initStatement) {
		this.initStatement = initStatement;
	}

	public List<CodeStatement> getStatements() {
		return statements;
	}

	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public void setStatements(List<CodeStatement> statements) {
		this.statements = statements;
	}

	public CodeExpression getTestExpression() {
		return testExpression;
	}

	public void setTestExpression(CodeExpression testExpression) {
		this.testExpression = testExpression;
	}

	@Override
	public void accept(CodeDomVisitor visitor) {
		// Uses the same three-stage walk as the other nodes: a false preVisit skips everything, a
		// false visit skips only the children, and isDone stops the walk between children.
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
		// Visitors see the children in exactly this order: increment, init, body, then test.
		return new CodeObject[] { getIncrementStatement(),
				getInitStatement(),
				new CodeObjectCollection<CodeStatement>(statements),
				getTestExpression() };
	}

	@Override
	public short getType() {
		throw new NotImplementedException();
	}

	@Override
	public void marshall(IIPCOutputMessage message) throws IPCException {
		throw new NotImplementedException();
	}

	@Override
	public void unmarshall(IIPCInputMessage message) throws IPCException {
		throw new NotImplementedException();
	}
}
