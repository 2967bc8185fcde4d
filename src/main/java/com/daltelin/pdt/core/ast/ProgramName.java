package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the AST for a program name
 */
public class ProgramName extends FileName {


	public static final long serialVersionUID = 1L;
	
	/*
	 * 
	 * (non-Javadoc) @see
	 * com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.
	 * pdt.core.ast.ASTVisitor)
	 */
	@Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			final boolean children = visitor.visit(this);
			if (!visitor.done) {
				if (children) {
					acceptChildren(visitor, this);
				}
			}
		}
	}

	/*
	 * 
	 * (non-Javadoc) @see
	 * com.daltelin.pdt.core.ast.model.IFileNameReference#
	 * getName()
	 */
	@Override
	public String getName() {
		// A nested child of type 131 takes precedence over this node's own FileName name.
		FileName fname = (FileName) this.getChild(131);
		if (fname != null)
		{
			return fname.getName();
		}
		else
		{
			return super.getName();
		}
	}

}
