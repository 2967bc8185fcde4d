/*
 * Visits this node unless the visitor is done, then descends into its children only when visit
 * returned true and the visitor still isn't done; no pre- or post-visit hooks run.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class QualifiedReference extends ASTNode {

    private static final long serialVersionUID = 1L;

    /**
	 * @see com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.pdt.core.ast.visitor.ASTVisitor)
	 */
	@Override
	public void accept( ASTVisitor visitor ) {
		if( visitor.done ) {
			return ;
		}
		boolean visitChildren = visitor.visit(this);
		if(visitor.done) {
			return ;
		}
		if (visitChildren) {
			acceptChildren(visitor, this);
		}		
	}

}
