package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Bridge class to distinguish newly defined parameter nodes at parameter
 * list level (as opposed to usages)
 * 
 */
public class Parameter extends ASTNode {

	private static final long	serialVersionUID	= 1L;

	/*
	 * (non-Javadoc) @see
	 * com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin
	 * .pdt.core.ast.ASTVisitor)
	 */
	@Override
	public void accept(ASTVisitor visitor) {
		// Children are visited only if visit() returns true and the visitor has not been stopped.
		// preVisit and postVisit are not called for this node.
		if (!visitor.done) {
			final boolean children = visitor.visit(this);
			if (!visitor.done) {
				if (children) {
					acceptChildren(visitor, this);
				}
			}
		}
	}

	/**
	 * Returns the first child of the first child. Throws if this node has no children.
	 */
	public IASTNode getValueNode() {
		return getFirstChild1().getFirstChild1();
	}

}
