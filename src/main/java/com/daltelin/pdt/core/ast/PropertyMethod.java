/*
 * Property accessor node that marks itself as method type 5 on initialization and visits with
 * pre/post hooks.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the AST for property (ACCESSOR/GETTER/SETTER)
 */
public class PropertyMethod extends MethodDeclaration {
	private static final long	serialVersionUID	= 1L;

	public void initialize(int t, String txt)
	{
		super.initialize(t, txt);
		// Every property accessor gets method type 5 here, whatever token type t it is initialized
		// with.
		setMethodType(5);
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.pdt.core.ast.ASTVisitor)
	 */
	public void accept(ASTVisitor visitor) {
		if(!visitor.done)
		{
			// Returning on a false preVisit also skips postVisit.
			if(!visitor.preVisit(this)) return;
			final boolean children = visitor.visit(this);
			if(!visitor.done)
			{
				if (children)
					acceptChildren(visitor, this);
			}
			visitor.postVisit(this);
		}
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.ASTNode#getDeclarationType()
	 */
	public int getDeclarationType() {
		return 161;
	}

}
