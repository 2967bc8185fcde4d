/*
 * Buffer declaration statement whose table comes from its first-level type-179 child and whose
 * declaration type is fixed at 332.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class BufferDeclaration extends AbstractDeclarationStatement{
	private static final long serialVersionUID = 1L;
	
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			if (visitor.preVisit(this)) {
				boolean visitChildren = visitor.visit(this);
				if (!visitor.done)
					if (visitChildren)
						acceptChildren(visitor, this);
				visitor.postVisit(this);
			}
		}
	}

	public int getDeclarationType() {
		return 332;
	}
	
	public TableName getTableName(){
		return (TableName)this.getChildFirstLevel(179);
	}
	
	public String toString(){
		// getName never returns null here, and a missing table appends the text null.
		return new StringBuilder(String.valueOf(this.getName())).append(" FOR ").append(this.getTableName()).toString(); 
	}
}
