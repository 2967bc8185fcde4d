/*
 * Base type for expression nodes. Its accept walks a node as preVisit, then visit, then each
 * non-null child in getChildren order, then postVisit, and halts wherever the visitor's done flag
 * turns true.
 */
package com.daltelin.pdt.core.codedom;

/**
 * 
 * 
 * <p><b>Synopsis</b> The base class for expressions.
 * 
 */
public abstract class CodeExpression extends com.daltelin.pdt.core.codedom.CodeObject
{
    public void accept(CodeDomVisitor visitor)
    {
        boolean visitChildren;
        boolean keepRunning = visitor.preVisit(this);
        if (keepRunning && !visitor.isDone())
        {
            // Because this has static type CodeExpression, Java selects the visit(CodeExpression)
            // overload here.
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
}
