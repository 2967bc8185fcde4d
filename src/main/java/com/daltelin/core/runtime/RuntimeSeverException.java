/*
 * Checked exception whose four constructors pass the message, the cause, or both straight to
 * Exception.
 */
package com.daltelin.core.runtime;

public class RuntimeSeverException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RuntimeSeverException()
    {
        super();
    }

    public RuntimeSeverException(String message)
    {
        super(message);
    }

    public RuntimeSeverException(Throwable cause)
    {
        super(cause);
    }

    public RuntimeSeverException(String message, Throwable cause)
    {
        super(message, cause);
    }    
}
