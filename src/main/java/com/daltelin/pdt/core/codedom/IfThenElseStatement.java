/*
 * Models a conditional node in the code DOM: a test expression, a statement list for the true
 * branch and an optional list for the false branch. Visitors walk it through accept, which visits
 * the test and then both branch collections in the order getChildren gives. It cannot travel over
 * IPC, because marshall and unmarshall both throw IPCException, so a tree containing it must not
 * be marshalled. toString renders the node as readable text.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IfThenElseStatement extends CodeStatement {

	private CodeExpression testExpression;
	private List<CodeStatement> trueStatements;
	private List<CodeStatement> falseStatements;
	
	public IfThenElseStatement()
	{
		super();
	}

	/**
	 * Constructor which sets the test expression and trueStatement
	 * @param testExpression
	 * @param trueStatements
	 */
	public IfThenElseStatement(CodeExpression testExpression, List<CodeStatement> trueStatements)
	{
		this.testExpression = testExpression;
		// Keeps the caller's list itself rather than a copy, so later changes to that list show up
		// in this node.
		this.trueStatements = trueStatements;
	}
	
	/**
	 * Constructor which sets the test expression and trueStatement
	 * @param testExpression
	 * @param trueStatements
	 */
	public IfThenElseStatement(CodeExpression testExpression, CodeStatement[] trueStatements)
	{
		this.testExpression = testExpression;
		// A null array leaves the branch null; otherwise the elements are copied into a fresh
		// ArrayList, so the caller's array is not shared.
		if (trueStatements != null)
		{
			this.trueStatements = new ArrayList<CodeStatement>();
			Collections.addAll(this.trueStatements, trueStatements);
		}
	}
	
	/**
	 * Constructor which sets the test expression, trueStatements
	 * and falseStatements
	 * @param testExpression
	 * @param trueStatements
	 * @param falseStatements
	 */
	public IfThenElseStatement(CodeExpression testExpression, List<CodeStatement> trueStatements, List<CodeStatement> falseStatements)
	{
		this.testExpression = testExpression;
		this.trueStatements = trueStatements;
		this.falseStatements = falseStatements;
	}
	
	/**
	 * Constructor which sets the test expression, trueStatements
	 * and falseStatements
	 * @param testExpression
	 * @param trueStatements
	 * @param falseStatements
	 */
	public IfThenElseStatement(CodeExpression testExpression, CodeStatement[] trueStatements, CodeStatement[] falseStatements)
	{
		this.testExpression = testExpression;
		if (trueStatements != null)
		{
			this.trueStatements = new ArrayList<CodeStatement>();
			Collections.addAll(this.trueStatements, trueStatements);
		}
		if (falseStatements != null)
		{
			this.falseStatements = new ArrayList<CodeStatement>();
			Collections.addAll(this.falseStatements, falseStatements);
		}
	}
	
	@Override
	public void marshall(IIPCOutputMessage message) throws IPCException 
	{
		throw new IPCException(0L,this.getClass().getName(), "cannot marshall if then else statement in code dom");
	}

	@Override
	public void unmarshall(IIPCInputMessage message) throws IPCException 
	{
		throw new IPCException(0L,this.getClass().getName(), "cannot unmarshall if then else statement in code dom");
	}

	@Override
	public short getType() 
	{
		return 69;
	}

	@Override
	public CodeObject[] getChildren() 
	{
		// Branch lists are wrapped even when null, and the order test, true branch, false branch
		// is the order accept visits them in.
		return new CodeObject[] {
				testExpression,
				new CodeObjectCollection<CodeStatement>(trueStatements),
				new CodeObjectCollection<CodeStatement>(falseStatements)
				};
	}

	@Override
	public void accept(CodeDomVisitor visitor) 
	{
		// A false preVisit skips the node entirely, including postVisit, while a false visit skips
		// only the children. isDone is checked after every child so a visitor can stop the walk
		// early, and postVisit is then not called.
		boolean doVisitChildren = visitor.preVisit(this);
		if (doVisitChildren && !visitor.isDone())
		{
			doVisitChildren = visitor.visit(this);
			if (doVisitChildren && !visitor.isDone())
			{
				CodeObject[] children = getChildren();
				for (CodeObject element : children) 
				{
					if (element != null) element.accept(visitor);
					if (visitor.isDone()) break;
				}
			}
			if (!visitor.isDone()) visitor.postVisit(this);
		}
	}

	public String toString() {
		// Example: test x, true branch [a] and false branch [b] give "if (x) then do: a.  end.
		// else do:b. end.", and with no false branch the text stops after " end.".
		StringBuilder sb = new StringBuilder();
		sb.append("if (");

		if (testExpression != null)
			sb.append(testExpression);

		sb.append(") then do:");
		
		if (trueStatements != null)
		{
			sb.append(" ");
			for (CodeStatement s : trueStatements) {
				sb.append(s.toString()).append(". ");
			}
		}
		sb.append(" end.");
		if (falseStatements != null) {
			sb.append(" else do:");
			for (CodeStatement s : falseStatements) {
				sb.append(s.toString()).append(". ");
			}
			sb.append("end.");
		}
		return sb.toString();
	}

	public CodeExpression getTestExpression() {
		return testExpression;
	}

	public void setTestExpression(CodeExpression testExpression) {
		this.testExpression = testExpression;
	}

	/**
	 * @return the trueStatements
	 */
	public List<CodeStatement> getTrueStatements() {
		// Returns the live list, or null if it was never set, so edits made through it change this
		// node.
		return trueStatements;
	}

	/**
	 * @param trueStatements the trueStatements to set
	 */
	public void setTrueStatements(List<CodeStatement> trueStatements) {
		this.trueStatements = trueStatements;
	}

	/**
	 * @return the falseStatements
	 */
	public List<CodeStatement> getFalseStatements() {
		return falseStatements;
	}

	/**
	 * @param falseStatements the falseStatements to set
	 */
	public void setFalseStatements(List<CodeStatement> falseStatements) {
		this.falseStatements = falseStatements;
	}
}
