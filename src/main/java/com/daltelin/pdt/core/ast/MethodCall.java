/*
 * Expression node for a call: it takes its name from its first child and its arguments from an
 * optional parameter-list child, and it is walked like other visitable nodes.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class MethodCall
    extends Expression
{
    public static final long serialVersionUID = 1L;



    @Override
	public void accept(ASTVisitor visitor)
    {
        // done is checked both before and after visit, so a visitor can stop the whole walk at any
        // node; a false result from visit skips only this node's children.
        if (visitor.done)
            return;
        final boolean visitChildren = visitor.visit(this);
        if (visitor.done)
            return;
        if (visitChildren) {
            acceptChildren(visitor, this);
        }
    }



    @Override
	public String getName()
    {
        return (getFirstChild1()).getName();
    }

    public Parameter[] getParameters()
    {
        // Without a child of type 154 an empty array comes back, never null, so callers can loop
        // over the result without a check.
        ParameterList plist = (ParameterList)getChild(154);
        if (plist == null)
            return new Parameter[0];
        
        return plist.getParameters();
    }

}
