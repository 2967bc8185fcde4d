package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

/**
 * 
 * 
 * <p><b>Synopsis</b> The class that represents a line in the DOM.
 * 
 * <p>Whenever a CodeObject is used in runtime errors, it is important to have the ability to correlate it
 * with where it was specified.  In most cases this is a line in a source file on disk.  This data type is
 * how that location is specified.
 * 
 */
public class CodeLine extends CodeObject
{
    public CodeLine()
    {
    }
    
    public CodeLine(int lineNumber)
    {
        // Field initializers run before any constructor body, wherever they sit in the class, so
        // values set here are not overwritten by the defaults below.
        this.lineNumber = lineNumber;
    }
    
    public CodeLine(String fileName, int lineNumber)
    {
        this.fileName = fileName;
        this.lineNumber = lineNumber;
    }
    
    /** The name of the file where the line resides in the DOM. */
    private String fileName = "";

    /** The line number where the line resides in the DOM. */
    private int lineNumber = 0;

    /**
     * Returns the name of the file where the line resides in the DOM
     * 
     * @return String - The name of the file where the line resides in the DOM
     */
    public String getFileName()
    {
        return this.fileName;
    }

    /**
     * Sets the name of the file where the line resides in the DOM
     * 
     * @param fileName - The name of the file where the line resides in the DOM
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;

    }

    /**
     * Returns the line number where the line resides in the DOM
     * 
     * @return int - The line number where the line resides in the DOM
     */
    public int getLineNumber()
    {
        return this.lineNumber;
    }

    /**
     * Sets the line number where the line resides in the DOM
     * 
     * @param lineNumber - The line number where the line resides in the DOM
     */
    public void setLineNumber(int lineNumber)
    {
        this.lineNumber = lineNumber;
    }

    /**
     * Overridden so the CodeLine overload of visit is chosen. getChildren is not overridden, so
     * only preVisit, visit and postVisit run.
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
    public short getType()
    {
        // The type id written first by marshall and checked by unmarshall.
        return 61;
    }

    @Override
    public void marshall(IIPCOutputMessage ipcMessage) throws IPCException
    {
        IIPCBufferOutputStream bos = ipcMessage.getBufferOutputStream();
        bos.writeInt16Item(0, (byte)0, getType());
        // Only the line number is written. fileName is not on the wire, so after unmarshall it
        // keeps whatever value this object already had.
        bos.writeInt32Item(0, (byte)0, lineNumber);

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

        // Read order mirrors marshall: type, then line number.
        lineNumber = bis.readInt32Item();
    }

}
