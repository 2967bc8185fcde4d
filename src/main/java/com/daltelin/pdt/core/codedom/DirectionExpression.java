/*
 * Pairs an expression with a FieldDirection value. Traversal visits only the expression, while the
 * direction is carried as data. Marshalling writes the tag, then the direction as its enum ordinal
 * in a 32-bit item, then the expression's tag and data. Unmarshall reads them back in the same
 * order.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

/**
 * An expression together with its field direction.
 *
 */
public class DirectionExpression extends CodeExpression
{
	private FieldDirection direction;
	private CodeExpression expression;

	public DirectionExpression()
	{

    }

    public DirectionExpression(FieldDirection direction, CodeExpression expression)
    {
    	this();
    	this.direction = direction;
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
        // Single-entry array; a null expression gives a null entry, which accept skips.
        return new CodeObject[] {getExpression()};

    }

    public short getType()
    {
        return 37;
    }


    public void marshall(IIPCOutputMessage msg) throws IPCException
    {
        IIPCBufferOutputStream stream = msg.getBufferOutputStream();

        stream.writeInt16Item(0, (byte)0, getType());
        // The ordinal is written instead of the constant's name, so writer and reader must declare
        // the FieldDirection constants in the same order. Reordering the constants changes which
        // direction is decoded.
        stream.writeInt32Item(0, (byte)0, direction.ordinal());
        stream.writeInt16Item(0, (byte)0, expression.getType());
        expression.marshall(msg);

    }

    public void unmarshall(IIPCInputMessage msg) throws IPCException
    {
        IIPCBufferInputStream stream = msg.getBufferInputStream();

        short id = stream.readInt16Item();
        if (id != getType())
        {
            throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received "+id);
        }
        
        int idx = stream.readInt32Item();
        // The ordinal indexes values(): for example, 1 selects the second declared constant. An
        // index outside that range throws ArrayIndexOutOfBoundsException.
        direction = FieldDirection.values()[idx];

        short expressionType = stream.readInt16Item();
        // The expression class is chosen from the tag that comes just before its data.
        this.expression = CodeDomObjectFactory.newCodeObjectExpression(expressionType);
        expression.unmarshall(msg);

    }

}
