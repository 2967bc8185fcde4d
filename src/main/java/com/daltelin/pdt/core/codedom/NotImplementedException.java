package com.daltelin.pdt.core.codedom;

/**
 * Thrown by a CodeDOM operation that the object does not implement.
 *
 */
public class NotImplementedException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
}
