/*
 * Argument list node; visitors reach its children only when visit returns true and the visitor is
 * not yet done.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class ArgumentList extends ASTNode {
	
    private static final long serialVersionUID = 1L;
	
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			boolean visitChildren = visitor.visit(this);
			if (!visitor.done)
				if (visitChildren)
					acceptChildren(visitor, this);
		}
	}
}
