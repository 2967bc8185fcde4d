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
 * <p><b>Synopsis</b> A cast expression.
 * <p>Casts an expression to a target type.
 * 
 */
public class CastExpression extends CodeExpression
{
    
    /** A <xref href="CodeExpression"></xref> indicating the expression to be cast to the target type. */
    private CodeExpression expression;
    
    /** A <xref href="TypeReference"></xref> indicating the target type for the cast. */
    private TypeReference targetType;

    public CastExpression()
    {
    }
    
    public CastExpression(String targetType, CodeExpression expression)
    {
        this();
        // The string form wraps the name in a new TypeReference.
        setTargetType(new TypeReference(targetType));
        setExpression(expression);
    }
    public CastExpression(TypeReference targetType, CodeExpression expression)
    {
        this();
        setTargetType(targetType);
        setExpression(expression);
    }

    /**
     * Returns the target type for this cast expression
     * 
     * @return TypeReference - The target type for this cast expression
     */
    public TypeReference getTargetType()
    {
        return targetType;
    }

    /**
     * Sets the target type for this cast expression
     * 
     * @param targetType - The target type for this cast expression
     */
    public void setTargetType(TypeReference targetType)
    {
        this.targetType = targetType;
    }

    /**
     * Sets the expression that needs to be cast
     * 
     * @param expression - The expression that needs to be cast
     */
    public void setExpression(CodeExpression expression)
    {
        this.expression = expression;
    }

    /**
     * Returns the expression that needs to be cast
     * 
     * @return CodeExpression - The expression that needs to be cast
     */
    public CodeExpression getExpression()
    {
        return expression;
    }

    /**
     * Overridden so the CastExpression overload of visit is chosen. preVisit and postVisit still
     * resolve to the CodeObject versions, because the visitor has no CastExpression variants of
     * them.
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
        // The expression is visited before the target type.
        return new CodeObject[]{getExpression(), getTargetType()};
    }
    
    @Override
    public short getType()
    {
        return 16;
    }

    @Override
    public void marshall(IIPCOutputMessage ipcMessage) throws IPCException
    {
        IIPCBufferOutputStream bos = ipcMessage.getBufferOutputStream();

        bos.writeInt16Item(0, (byte)0, getType());

        // Only the expression gets a type id from the parent, because it may be any CodeExpression
        // subclass; the target type is always a TypeReference.
        bos.writeInt16Item(0, (byte)0, expression.getType());
        expression.marshall(ipcMessage);
        // Wire order is type, expression, target type, and unmarshall mirrors it.
        targetType.marshall(ipcMessage);
    }

    @Override
    public void unmarshall(IIPCInputMessage ipcMessage) throws IPCException
    {
        IIPCBufferInputStream bis = ipcMessage.getBufferInputStream();

        short typeRead = bis.readInt16Item();
        if (typeRead != getType())
        {
            throw new IPCException(0, this.getClass().getName(), "id should have been " + getType()
                + " received " + typeRead);
        }

        typeRead = bis.readInt16Item();
        expression = CodeDomObjectFactory.newCodeObjectExpression(typeRead);
        expression.unmarshall(ipcMessage);

        // A fresh TypeReference replaces any previous target type.
        targetType = new TypeReference();
        targetType.unmarshall(ipcMessage);
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof CastExpression)
        {
            CastExpression castExpr = (CastExpression)obj;
            // Both fields of the other object must be non-null, or this throws
            // NullPointerException.
            if (castExpr.getTargetType().equals(targetType)
                && castExpr.getExpression().equals(expression))
            {
                return true;
            }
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
        str.append("cast (");
        str.append(expression.toString());
        str.append(", ");
        str.append(targetType.toString());
        str.append(")");
        return str.toString();
    }

}
