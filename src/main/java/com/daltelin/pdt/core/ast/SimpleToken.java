package com.daltelin.pdt.core.ast;

import antlr.collections.AST;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class SimpleToken extends ASTNode {

    private static final long serialVersionUID = 1L;

    /**
	 * @see com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.pdt.core.ast.visitor.ASTVisitor)
	 */
	@Override
	public void accept( ASTVisitor visitor ) {
		if( visitor.done )
			return ;
		
		boolean visitChildren = visitor.visit(this);
		if(visitor.done)
			return ;
		if (visitChildren)
			acceptChildren(visitor, this);
		
	}
	
	/**
	 * For a node of type 151 the text is the concatenated text of its
	 * children; otherwise the node's own text.
	 * @return text
	 */
	@Override
	public String getText() {
	    
	    // Child texts are joined with no separator. A type-151 node with no children gives "".
	    if (getType() == 151) {
	        StringBuffer sb = new StringBuffer();
	        AST node = getFirstChild();
	        while (node != null) {
	            sb.append(node.getText());
	            node = node.getNextSibling();
	        }
	        return sb.toString();
	    } else {
	        return super.getText();   
	    }
	}
	

}
