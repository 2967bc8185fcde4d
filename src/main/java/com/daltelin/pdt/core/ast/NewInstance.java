/*
 * Node for creating an object, treated as a method call whose name comes from its type-name child
 * instead of its first child; visiting stops and skips children the same way a plain call does.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class NewInstance
    extends MethodCall
{
    public static final long serialVersionUID = 1L;



    @Override
	public void accept(ASTVisitor visitor)
    {
        if (visitor.done)
            return;
        final boolean visitChildren = visitor.visit(this);
        if (visitor.done)
            return;
        if (visitChildren) {
        	acceptChildren(visitor, this);
        }
    }

    public TypeName getTypeName()
    {
        return (TypeName)getChildFirstLevel(186);
    }

    @Override
	public String getName()
    {
        // A direct child of type 186 must exist, since its name is read with no null check.
        return getTypeName().getName();
    }

}
