package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents a field of a DEFINE FRAME statement.
 */
public class FrameField extends ASTNode {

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
