/*
 * Procedure declaration node that visits with pre/post hooks, reads its name from a ProcedureName
 * child and supplies fixed defaults for return type, access and declaration type.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the declaration of an procedure.
 */
public class ProcedureDeclaration extends CallableDeclaration {

	private static final long	serialVersionUID	= 1L;

	/*
	 * (non-Javadoc) @see
	 * com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.
	 * pdt.core.ast.ASTVisitor)
	 */
	@Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			// A false preVisit skips visit, children and postVisit.
			if (!visitor.preVisit(this)) {
				return;
			}
			final boolean children = visitor.visit(this);
			if (!visitor.done) {
				if (children) {
					acceptChildren(visitor, this);
				}
			}
			// Runs even if the visitor became done during visit or the children.
			visitor.postVisit(this);
		}
	}

	/*
	 * (non-Javadoc) @see
	 * com.daltelin.pdt.core.ast.CallableDeclaration#getName ()
	 */
	public String getName() {
		ProcedureName node = (ProcedureName) getChild(158);
		// Without a child of type 158 the placeholder name is returned.
		if (node != null)
			return node.getName();
		else
			return "<Non-standard name>"; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc) @see
	 * com.daltelin.pdt.core.ast.CallableDeclaration#getReturnType ()
	 */
	public String getReturnType() {
		return null;
	}

	/*
	 * (non-Javadoc) @see
	 * com.daltelin.pdt.core.ast.CallableDeclaration#getAccessModifier ()
	 */
	public int getAccessModifier() {
		int am = super.getAccessModifier();
		// When the superclass finds no modifier (-1), 295 is the default.
		if (am == -1)
			am = 295;
		return am;
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.ASTNode#getDeclarationType()
	 */
	public int getDeclarationType() {
		return 464;
	}

}
