package com.daltelin.pdt.core.ast.analyze;

/**
 *   Signals that the bounds of the input were reached; carries the
 *   offset at which this happened, or -1 if unknown.
 */
public class ReachedBoundsException extends RuntimeException 
{    
    int offset;
    
    /**
     * Unchecked, so callers need not declare it. The offset defaults to -1.
     */
    public ReachedBoundsException() 
    {
        this(-1);
    }
    
    public ReachedBoundsException(int off)
    {
        offset = off;
    }
    
    public int getOffset()
    {
        return offset;
    }
}
