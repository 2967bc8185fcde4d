/*
 * Marks an AST node for a preprocessor include or global reference so visitors can handle it by
 * type.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Bridge class to identify preprocessor {include|global} reference.
 * 
 */
public class PreprocessorReference extends ASTNode {

	private static final long	serialVersionUID	= 1L;

	/*
	 * (non-Javadoc) @see
	 * com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.
	 * pdt.core.ast.ASTVisitor)
	 */
	@Override
	public void accept(ASTVisitor visitor) {
		// No preVisit or postVisit hooks run here, and children are walked only when visit returns
		// true and the visitor is not done.
		if (!visitor.done) {
			final boolean children = visitor.visit(this);
			if (!visitor.done) {
				if (children) {
					acceptChildren(visitor, this);
				}
			}
		}
	}
}
