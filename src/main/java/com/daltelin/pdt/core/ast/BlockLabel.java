/*
 * Label node whose accept calls visit unconditionally and never descends into children.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class BlockLabel extends ASTNode {

	private static final long serialVersionUID = 1L;

	public void accept(ASTVisitor visitor) {
		visitor.visit(this);
	}

}
