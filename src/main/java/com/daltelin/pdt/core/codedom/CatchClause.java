package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 
 * <p><b>Synopsis</b> Represents a catch clause. A catch clause is executed only
 * <br>when an exception of the specified type is thrown when executing the try block
 *
 */
public class CatchClause extends CodeObject
{

    /**
     * The type reference for a read-only instance of the exception that is thrown by this catch
     * block
     */
    private TypeReference catchExceptionType;
    
    /** The local variable name used to reference the exception that is thrown by this catch block */
    private String localName;

    /** A collection of statements to execute in a catch block. */
    private List<CodeStatement> catchStatements;

    /**
     * Only this constructor starts with an empty list; the others take the given statements.
     */
    public CatchClause()
    {
        catchStatements = new ArrayList<CodeStatement>();
    }
    public CatchClause(TypeReference exceptionType, String localName, List<CodeStatement> statements)
    {
        this.catchExceptionType = exceptionType;
        this.localName = localName;
        // The list is stored as given, not copied, so later changes made by the caller show up in
        // this clause.
        this.catchStatements = statements;
    }
    
    public CatchClause(TypeReference exceptionType, String localName, CodeStatement[] statements)
    {
        this.catchExceptionType = exceptionType;
        this.localName = localName;
        this.catchStatements = new ArrayList<CodeStatement>();
        // The array is copied into a new list; a null array throws NullPointerException.
        Collections.addAll(this.catchStatements, statements);
    }
    /**
     * Gets the type reference for a read-only instance of the exception that is thrown by this catch
     * block
     * 
     * @return TypeReference - The type reference for a read-only instance of the exception that is
     *         thrown by this catch block
     */
    public TypeReference getCatchExceptionType()
    {
        return catchExceptionType;
    }

    /**
     * Sets the type reference for a read-only instance of the exception that is thrown by this catch
     * block
     * 
     * @param catchExceptionType - The type reference for a read-only instance of the exception that
     *            is thrown by this catch block
     */
    public void setCatchExceptionType(TypeReference catchExceptionType)
    {
        this.catchExceptionType = catchExceptionType;
    }

    /**
     * Gets the local variable name used to reference the exception that is thrown by this catch
     * block
     * 
     * @return String - The local variable name used to reference the exception that is thrown by
     *         this catch block
     */
    public String getLocalName()
    {
        return localName;
    }

    /**
     * Sets the local variable name used to reference the exception that is thrown by this catch
     * block
     * 
     * @param localName - The local variable name used to reference the exception that is thrown by
     *            this catch block
     */
    public void setLocalName(String localName)
    {
        this.localName = localName;
    }

    /**
     * Gets the statements for the catch block
     * 
     * @return List<CodeStatement> - The list of catch block statements
     */
    public List<CodeStatement> getStatements()
    {
        // Returns the live list, so changes made through it change the clause.
        return catchStatements;
    }

    /**
     * Sets the statements for the catch block
     * 
     * @param statements - The list of catch block statements
     */
    public void setStatements(List<CodeStatement> statements)
    {
        this.catchStatements = statements;
    }

    /**
     * Overridden so the CatchClause overload of visit is chosen.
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
        // A new CodeObjectCollection wrapper is built on every call, so visitors see all the
        // statements as one child, after the exception type.
        return new CodeObject[]{getCatchExceptionType(), new CodeObjectCollection<CodeStatement>(catchStatements)};
    }

    @Override
    public short getType()
    {
        return 65;
    }

    @Override
    public void marshall(IIPCOutputMessage ipcMessage) throws IPCException
    {
        IIPCBufferOutputStream bos = ipcMessage.getBufferOutputStream();

        bos.writeInt16Item(0, (byte)0, getType());

        // Wire order is type, local name, exception type, statements, and unmarshall reads in the
        // same order.
        bos.writeStringItem(0, (byte)0, localName, 301989888);
        // No type id goes before the exception type because it is always a TypeReference.
        catchExceptionType.marshall(ipcMessage);
        
        CodeObjectCollection<CodeStatement> catchObjList = new CodeObjectCollection<CodeStatement>(catchStatements);
        catchObjList.marshall(ipcMessage);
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

        localName = bis.readStringItem();

        catchExceptionType = new TypeReference();
        catchExceptionType.unmarshall(ipcMessage);

        // Statements are read through a collection wrapping the current catchStatements list, so
        // that list must be non-null before unmarshall.
        CodeObjectCollection<CodeStatement> catchObjList = new CodeObjectCollection<CodeStatement>(catchStatements);
        catchObjList.unmarshall(ipcMessage);

    }
}
