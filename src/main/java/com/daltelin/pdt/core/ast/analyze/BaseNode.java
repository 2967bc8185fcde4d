/*
 * Abstract serializable base for grammar nodes. Each node carries a kind code, a uid, a debug
 * string and a child array, all fixed at construction, plus mutable interpreted and ignored flags
 * and an annotation.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.io.Serializable;

/**
 * Abstract base class for grammar rules, blocks, and terminals
 *
 */

public abstract class BaseNode implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Global switch read by Block.toString, which brackets every block when it is set.
     */
    public static boolean DEBUG = false;
    
    protected static final int TYPE_RULE    = 1;
    protected static final int TYPE_REF     = 2;
    protected static final int TYPE_LITERAL = 3;
    protected static final int TYPE_BLOCK   = 4;
    
    /**
     * Shared empty array given to leaf nodes by the three-argument constructor.
     */
    static final BaseNode[] NO_CHILDREN = new BaseNode[0];
    
    static final int UID_BLOCK = -4;
    
    protected final int     type;
    protected final BaseNode[] children;
    protected       int     uid;
    protected       String  dbgval;
    protected       boolean interpreted;
    protected       boolean ignored;
    protected       GrammarAnnotation annotation;
    
    
    protected BaseNode(int type, int uid, String dbgval)
    {
        this(type, uid, dbgval, NO_CHILDREN);
    }

    
    protected BaseNode(final int type, final int uid, final String dbgval, final BaseNode[] children)
    {
        this.interpreted = false;
        this.ignored = false;
        this.type      = type;
        this.uid       = uid;
        this.dbgval    = dbgval;
        this.children  = children;
    }

}
