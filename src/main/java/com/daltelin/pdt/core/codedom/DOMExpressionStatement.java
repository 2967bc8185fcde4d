/*
 * Wraps a single expression so it can stand where a statement is expected. The expression is this
 * node's only child during visitor traversal and its only payload on the wire. Marshalling writes
 * this node's tag, then the expression's tag, then lets the expression write its own data.
 * Unmarshalling reads in the same order and uses the tag to get an expression object from the
 * factory before handing it the rest of the message.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

/**
 * An expression that represents a statement.
 */
public class DOMExpressionStatement extends CodeStatement
{
	private CodeExpression expression;

	public DOMExpressionStatement()
	{

	}

	public DOMExpressionStatement(CodeExpression expression)
	{
		this();
		setExpression(expression);
	}


	public void setExpression(CodeExpression expression)
	{
		this.expression  = expression;
	}


	public CodeExpression getExpression()
	{
		return this.expression;
	}


	public void accept(final CodeDomVisitor visitor)
	{

		// The visitor controls descent: preVisit can skip this node entirely and visit can skip
		// its children. isDone is checked after each child, so a finished visitor stops the walk
		// and postVisit is not called.
		boolean visit = visitor.preVisit(this);

		if (visit && !visitor.isDone())
		{
			boolean visitChildren = visitor.visit(this);
			if (visitChildren && !visitor.isDone())
			{
				for (CodeObject element : getChildren())
				{
					if (element != null)
					{
						element.accept(visitor);
					}
					if (visitor.isDone()) break;
				}
			}
			if (!visitor.isDone())
			{
			    visitor.postVisit(this);
			}
		}

	}


	public CodeObject[] getChildren()
	{
		// The array always has exactly one slot; a null expression gives a null entry, which
		// accept skips.
		return new CodeObject[] {getExpression()};

	}

	public short getType()
	{
		return 23;
	}


	public void marshall(IIPCOutputMessage msg) throws IPCException
	{
		IIPCBufferOutputStream stream = msg.getBufferOutputStream();

		stream.writeInt16Item(0, (byte)0, getType());
		// The expression's own tag goes ahead of its data so unmarshall can pick the concrete
		// expression class before reading the data.
		stream.writeInt16Item(0, (byte)0, expression.getType());
		expression.marshall(msg);

	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException
	{
		IIPCBufferInputStream stream = msg.getBufferInputStream();

		short id = stream.readInt16Item();
		// A tag other than 23 means the stream is not positioned at this kind of node, so reading
		// stops with an exception instead of misreading the items that follow.
		if (id != getType())
		{
			throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received "+id);
		}

		short expressionType = stream.readInt16Item();
		this.expression = CodeDomObjectFactory.newCodeObjectExpression(expressionType);
		expression.unmarshall(msg);

	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DOMExpressionStatement) {
			DOMExpressionStatement est = (DOMExpressionStatement)obj;
			// Equality rests entirely on the wrapped expressions, with the argument's expression
			// as the receiver of equals.
			return est.getExpression().equals(this.expression);
		}
		return false;
	}

	@Override
	public String toString() {
		return "Expression: "+this.expression;
	}

}
