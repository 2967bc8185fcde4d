/*
 * An exception for CodeDOM errors that can carry a source line and file name in its message. Only
 * the constructors that take line and fileName set them; the others leave line at 0 and fileName
 * null, so toString adds no location prefix.
 */
package com.daltelin.pdt.core.codedom;

/**
 * An exception thrown by the CodeDom.
 *
 */
public class CodeDomException extends Exception
{
    private static final long serialVersionUID = 1L;
    private int line;
    private String fileName;
    
    public CodeDomException()
    {
    }
    
    public CodeDomException(String message, int line, String fileName)
    {
        this(message, line, fileName, null);
    }
    
    public CodeDomException(String message, int line, String fileName, Exception e)
    {
        super(message, e);
        this.line = line;
        this.fileName = fileName;
    }
    
    public CodeDomException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CodeDomException(String message)
    {
        super(message);
    }

    public CodeDomException(Throwable cause)
    {
        super(cause);
    }

    public int getLine()
    {
        return this.line;
    }
    
    public String getFileName()
    {
        return this.fileName;
    }
    
    /**
     * Returns the location-prefixed text from toString, so getMessage and toString give the same
     * string.
     */
    public String getMessage()
    {
        return toString();
    }
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        if (line > 0)
        {
            sb.append("Line ");
            sb.append(String.valueOf(line));
            sb.append(":");
        }
        if (fileName != null)
        {
            if (sb.length() > 0)
                sb.append(":");
            sb.append(fileName);
        }
        // Reads the base message here, since calling this.getMessage would recurse back into
        // toString.
        String msg = super.getMessage();
        if (msg != null)
        {
            if (sb.length() > 0)
                sb.append(" ");
            sb.append(msg);
        }
        return sb.toString();
    }
}
