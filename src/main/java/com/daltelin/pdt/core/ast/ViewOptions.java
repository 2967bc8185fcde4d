/*
 * Tree node whose only behaviour here is the standard visitor walk over its children, stopping
 * once the visitor sets done.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class ViewOptions extends ASTNode {
	
	private static final long serialVersionUID = 1L;

	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			boolean doChildren = visitor.visit(this);
			if (!visitor.done && doChildren) {
				acceptChildren(visitor, this);
			}
		}
	}
}
