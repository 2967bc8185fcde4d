/*
 * Statement node that visits with pre- and post-visit hooks and labels itself with its text
 * followed by the name of its procedure child.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class RunStatement extends Statement {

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
		visitor.postVisit(this);
	}

	// Name of the procedure child node (type 159), if any
	@Override
	public String getName() {
	    IASTNode pname = getChild(159);
	    if (pname != null)
	      return pname.getName();
	    else
	      return null;
	}
	  
	  public String getLabel() {
	      StringBuffer sb = new StringBuffer();
	      // String concatenation turns a missing name into the word null, so a node with text x
	      // and no type-159 child yields "x - null".
	      sb.append(getText() + " - " + getName());
	      return sb.toString();
	  }

}
