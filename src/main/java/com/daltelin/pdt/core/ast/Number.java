/*
 * Node for a numeric literal whose text is spread over its child nodes: getText joins the
 * children's text in order, getName and toString reuse that text, and isNegative decides the sign
 * by looking up the tree rather than at the digits.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class Number
    extends ASTNode
{
    /**
     * Serial id
     */
    private static final long serialVersionUID = 1L;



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



    public boolean isNegative()
    {
        // The grandparent is checked, not the parent, so this needs a parent; when the grandparent
        // is an Expression the answer is left to that Expression's own isNegative, letting the
        // sign be decided further up.
        final IASTNode par = getParent().getParent();
        if (par != null) {
            // unary minus
            if (par.getType() == 55)
                return true;
            if (par instanceof Expression) {
                return ((Expression)par).isNegative();
            }
        }
        return false;
    }

    @Override
	public String getName()
    {
        return getText();
    }

    @Override
	public String getText()
    {
        final StringBuffer sb = new StringBuffer();
        // Children are joined with no separator, so children with text "1", "." and "5" give
        // "1.5".
        for (IASTNode child = getFirstChild1(); child != null; child = child.getNextSibling1()) {
            sb.append(child.getText());
        }

        return sb.toString();
    }

    @Override
	public String toString()
    {
        // With the text above, this yields "Number:1.5".
        final StringBuffer sb = new StringBuffer();
        sb.append("Number:");
        sb.append(getText());
        return sb.toString();
    }

}
