/*
 * Grammar block node that combines its children as a sequence or, when alt is set, as
 * alternatives, optionally negated and with a repetition mode. The constructor derives skip and
 * repeat from that mode, and toString renders the block back as grammar text.
 */
package com.daltelin.pdt.core.ast.analyze;

public final class Block extends BaseNode
{
    private static final long serialVersionUID = 1L;
    
    protected final int     opt; // 0: zero or one, 1: zero or more, 3: one or more, otherwise exactly one
    protected final boolean alt;
    protected final boolean neg;
    protected final boolean skip;
    protected final boolean repeat;
    

    protected Block(int opt, boolean alt, boolean neg, BaseNode[] children)
    {
        this(TYPE_BLOCK, opt, alt, neg, children);
    }
    
    
    protected Block(int type, int opt, boolean alt, boolean neg, BaseNode[] children)
    {
        // Every block gets UID_BLOCK and an empty debug string, so blocks differ only by their
        // fields and children.
        super(type, UID_BLOCK, "", children);
        this.opt   = opt;
        this.alt   = alt;
        this.neg   = neg;
        // skip marks modes that may match nothing (OPTIONAL, CLOSURE); repeat marks modes that may
        // match more than once (CLOSURE, POSITIVE).
        this.skip  = opt==Opts.OPTIONAL || opt==Opts.CLOSURE;
        this.repeat = opt==Opts.CLOSURE || opt==Opts.POSITIVE;
    }
    
    
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        
        if (neg) buffer.append("~");
        
        boolean brack = DEBUG || alt || opt==Opts.OPTIONAL || opt==Opts.CLOSURE || opt==Opts.POSITIVE;        
        if (brack) buffer.append("(");
        boolean first = true;
        for (int i=0; i<children.length; ++i){
            BaseNode child = children[i];            
            // Breaks the line before the children at index 7, 14, 21 and so on, to keep long
            // blocks readable.
            if (i>0 && i%7 == 0)buffer.append("\n\t\t\t");
            if (first) first = false; else {
                buffer.append(" ");
                if (alt) buffer.append("| ");
            }
            buffer.append(child);
        }
        if (brack) {
            if (opt==Opts.OPTIONAL)
                buffer.append(")? ");
            else if (opt==Opts.CLOSURE)
                buffer.append(")* ");
            else if (opt==Opts.POSITIVE)
                buffer.append(")+ ");
            else
                buffer.append(") ");
        }
        
        return buffer.toString();
    }
    
}
