/*
 * Identifier node whose name is built from its children; it visits without pre- or post-visit
 * hooks, and its database, table and field accessors all return null here.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class SchemaReference extends Identifier {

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

	public String getDBName() {
		return null;
	}
	
	public String getTableName() {
		return null;
	}
	
	public String getFieldName() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.Identifier#getName()
	 */
	@Override
	public String getName() {
		// Appends every child's name in order with no separator, so children named db and tbl give
		// "dbtbl"; with no children the result is the empty string.
		StringBuffer sb = new StringBuffer();
		for (IASTNode child = getFirstChild1(); 
				child != null; child = child.getNextSibling1()) {
			sb.append(child.getName());			
		}
		return sb.toString();
	}

}
