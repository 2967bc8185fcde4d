package com.daltelin.core.metadata;

/**
 * Thrown when a class, interface or member is given a name that is not a
 * valid ABL name.
 */
public class InvalidNameException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InvalidNameException(String message)
    {
        super(message);
    }
}
