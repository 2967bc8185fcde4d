package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the AST for a file, program or type name.
 */
public class FileName extends Identifier {

	private static final long serialVersionUID = 1L;

	@Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			boolean doChildren = visitor.visit(this);
			if (!visitor.done && doChildren) {
				acceptChildren(visitor, this);
			}
		}
	}
}
