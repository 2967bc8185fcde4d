package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Bridge node class for Preprocessor statements {assign|undefine|else}
 * 
 */
public class PreprocessorStatement extends ASTNode {

	private static final long	serialVersionUID	= 1L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.pdt.core.ast.
	 * ASTVisitor)
	 */
	@Override
	public void accept(ASTVisitor visitor) {
		
		// If preVisit returns false, visit, the children and postVisit are all skipped.
		if (!visitor.done) {
			if (!visitor.preVisit(this)) {
				return;
			}
			final boolean children = visitor.visit(this);
			if (!visitor.done) {
				if (children) {
					acceptChildren(visitor, this);
				}
			}
			visitor.postVisit(this);
		}
	}

	/** Get prepro statement type. Typically it's 1st child of this node */
	public int getPreprocessorType()
	{
		// Assumes a first child exists. Both getters throw on a childless node.
		return getFirstChild1().getType();
	}

	/**
	 * Extract preprocessor text off the child node
	 * 
	 * @return PreProcessor name (dName) for def statement
	 */
	public String getPreprocessorText() {
		return getFirstChild1().getText();
	}

}
