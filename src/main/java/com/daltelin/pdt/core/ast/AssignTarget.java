/*
 * Tree node that only dispatches visitors: children are visited when visit returns true and the
 * visitor is not done.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class AssignTarget extends ASTNode{
    public static final long serialVersionUID = 1L; 

	@Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			boolean visitChildren = visitor.visit(this);
			if (!visitor.done)
				if (visitChildren)
					acceptChildren(visitor, this);
		}		
	}
}
