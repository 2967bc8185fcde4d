package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

/**
 * 
 * 
 * <p><b>Synopsis</b> Represents a binary operator expression - left &lt;op&gt; right
 * 
 * <p>Binary expressions enable simple operations in expressions, such as adding
 * variables or constants. <br>The BinaryOperatorType enumeration lists the
 * operation types that can be used in binary expressions.
 *
 */
public class BinaryOperatorExpression extends CodeExpression
{

    /**
     * An index into <xref href="BinaryOperatorType"></xref> indicating the type of operation the <xref
     * href="BinaryOperatorExpression"></xref> object performs.
     */
    private int op;

    /** A <xref href="CodeExpression"></xref> indicating the expression to the left of the operator. */
    private CodeExpression left;
    
    /** A <xref href="CodeExpression"></xref> indicating the expression to the right of the operator. */
    private CodeExpression right;
    
    public BinaryOperatorExpression()
    {
    }
    
    /**
     * Operands may be null here, but marshall, equals and toString all dereference both, so set
     * them before using those.
     */
    public BinaryOperatorExpression(CodeExpression left, int operator, CodeExpression right)
    {
        this();
        setLeft(left);
        this.op = operator;
        setRight(right);
    }

    /**
     * Returns the operator code
     * 
     * @return int - The operator code
     */
    public int getOperator()
    {
        return op;
    }

    /**
     * Returns the operator type for the operator code
     * 
     * @return BinaryOperatorType - The Operator enum value
     */
    public BinaryOperatorType getOperatorType()
    {
        // The operator code is used as an ordinal of BinaryOperatorType. A code outside
        // 0..values().length-1 throws ArrayIndexOutOfBoundsException, and reordering the enum
        // changes what every stored code means.
        return BinaryOperatorType.values()[getOperator()];
    }

    /**
     * Sets the operator code
     * 
     * @param operator - The operator code
     */
    public void setOperator(int operator)
    {
        this.op = operator;
    }

    /**
     * Returns the left operand expression object
     * 
     * @return CodeExpression - The left operand expression object
     */
    public CodeExpression getLeft()
    {
        return left;
    }

    /**
     * Sets the left operand expression object
     * 
     * @param left - The left operand expression object
     */
    public void setLeft(CodeExpression left)
    {
        this.left = left;
    }

    /**
     * Returns the right operand expression object
     * 
     * @return CodeExpression - The right operand expression object
     */
    public CodeExpression getRight()
    {
        return right;
    }

    /**
     * Sets the right operand expression object
     * 
     * @param right - The right operand expression object
     */
    public void setRight(CodeExpression right)
    {
        this.right = right;
    }

    /**
     * Overridden so that "this" has static type BinaryOperatorExpression. That makes the compiler
     * pick this class's own preVisit, visit and postVisit overloads; the inherited body would call
     * the CodeExpression and CodeObject overloads instead.
     */
    public void accept(CodeDomVisitor visitor)
    {
        boolean visitChildren;
        boolean keepRunning = visitor.preVisit(this);
        if (keepRunning && !visitor.isDone())
        {
            visitChildren = visitor.visit(this);
            if (visitChildren && !visitor.isDone())
            {
                for (CodeObject child : getChildren())
                {
                    if (child != null)
                        child.accept(visitor);
                    if (visitor.isDone())
                        break;
                }
            }
            if (!visitor.isDone())
                visitor.postVisit(this);
        }
    }

    @Override
    public CodeObject[] getChildren()
    {
        // This order sets the visit order: left is visited before right.
        return new CodeObject[]{getLeft(), getRight()};
    }

    @Override
    public short getType()
    {
        // The type id is written first by marshall and checked first by unmarshall; a stream
        // carrying another id is rejected with IPCException.
        return 39;
    }

    @Override
    public void marshall(IIPCOutputMessage ipcMessage) throws IPCException
    {
        IIPCBufferOutputStream bos = ipcMessage.getBufferOutputStream();

        bos.writeInt16Item(0, (byte)0, getType());

        // The parent writes each operand's type id so unmarshall can create the right class before
        // the operand reads and checks its own leading id.
        bos.writeInt16Item(0, (byte)0, left.getType());
        left.marshall(ipcMessage);

        // Wire order is type, left, operator, right, and unmarshall reads in exactly this order.
        bos.writeInt32Item(0, (byte)0, op);

        bos.writeInt16Item(0, (byte)0, right.getType());
        right.marshall(ipcMessage);
    }

    @Override
    public void unmarshall(IIPCInputMessage ipcMessage) throws IPCException
    {
        IIPCBufferInputStream bis = ipcMessage.getBufferInputStream();

        short typeRead = bis.readInt16Item();
        // A mismatch means the stream is not at a binary expression, so reading stops here instead
        // of misparsing the rest.
        if (typeRead != getType())
        {
            throw new IPCException(0, this.getClass().getName(), "id should have been " + getType()
                + " received " + typeRead);
        }

        typeRead = bis.readInt16Item();
        left = CodeDomObjectFactory.newCodeObjectExpression(typeRead);
        left.unmarshall(ipcMessage);

        op = bis.readInt32Item();

        typeRead = bis.readInt16Item();
        right = CodeDomObjectFactory.newCodeObjectExpression(typeRead);
        right.unmarshall(ipcMessage);
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof BinaryOperatorExpression)
        {
            BinaryOperatorExpression binOp = (BinaryOperatorExpression)obj;
            // Compares by value; the other object's operands must be non-null or this throws
            // NullPointerException.
            if (binOp.getOperator() == op && binOp.getLeft().equals(left)
                && binOp.getRight().equals(right))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer();
        str.append("BinaryOperator( ");
        str.append(getLeft().toString());
        str.append(", ");
        // The operator prints as its numeric code: left "a", code 2 and right "b" give
        // "BinaryOperator( a, 2 ,b)".
        str.append(op);
        str.append(" ,");
        str.append(getRight().toString());
        str.append(")");
        return str.toString();
    }

}
