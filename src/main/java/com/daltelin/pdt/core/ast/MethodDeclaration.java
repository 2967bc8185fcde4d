/*
 * Method declaration node built on the function declaration node: initialize tags it with method
 * type 5, accept wraps the usual visit in pre- and post-visit hooks, and its name and final or
 * abstract flags come from its direct children.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class MethodDeclaration
    extends FunctionDeclaration
{
    /**
     * Default serialVersionUID
     */
    private static final long serialVersionUID = 1L;



    @Override
	public void initialize(int ttype, String s)
    {
        super.initialize(ttype, s);
        setMethodType(5);
    }

    @Override
	public void accept(ASTVisitor visitor)
    {
        if (visitor.done)
            return;
        // A false preVisit skips this node entirely, postVisit included; otherwise postVisit
        // always runs, even when visit returned false or the visitor set done.
        if (!visitor.preVisit(this))
            return;
        final boolean visitChildren = visitor.visit(this);
        if (!visitor.done && visitChildren) {
        	acceptChildren(visitor, this);
        }
        visitor.postVisit(this);
    }



    @Override
	public String getName()
    {
        // Only direct children are searched; without one of type 140 the placeholder text is
        // returned rather than null.
        final IASTNode idNode = getChildFirstLevel(140);
        if (idNode == null)
            return "<Non-standard name>";
        else
            return ((Identifier)idNode).getName();
    }

    @Override
	public int getDeclarationType()
    {
        return 572;
    }

    public boolean isFinal()
    {
        // Each flag is true when a direct child of the given type exists, and it is not checked
        // any deeper in the tree.
        final IASTNode isFinal = getChildFirstLevel(360);
        return isFinal != null ? true : false;
    }

    public boolean isAbstract()
    {
        final IASTNode isAbstract = getChildFirstLevel(361);
        return isAbstract != null ? true : false;
    }

}
