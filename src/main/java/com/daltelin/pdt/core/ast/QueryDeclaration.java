/*
 * Declaration node that reports the fixed declaration type 297 and wraps its visit in preVisit and
 * postVisit hooks.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class QueryDeclaration extends AbstractDeclarationStatement {
	
    private static final long serialVersionUID = 1L;

    /**
	 * @see com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.pdt.core.ast.visitor.ASTVisitor)
	 */
	@Override
	public void accept( ASTVisitor visitor ) {
		if( visitor.done )
			return ;
		
		if (!visitor.preVisit(this)) {
			return ;
		}
		
		boolean visitChildren = visitor.visit(this);

		if(visitor.done) {
			return ;
		}
		if (visitChildren) {
			acceptChildren(visitor, this);
		}
		// Runs even when visit declined the children or the visitor became done inside them; only
		// a false preVisit or done set by visit itself skips it.
		visitor.postVisit(this);
	}
	
    /**
     * @see com.daltelin.pdt.core.ast.AbstractDeclarationStatement#getDeclarationType()
     */
    @Override
    public int getDeclarationType() {
        return 297;
    }

}
