/*
 * A table-name node in the AST. accept hands it to the visitor unless the visitor is done, and
 * visits its children only when visit returns true.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class TableName extends SchemaReference {

	public static final long serialVersionUID = 1;

	public void accept(ASTVisitor visitor) {
		if(!visitor.done) {
			boolean visitChildren = visitor.visit(this);
			if(!visitor.done && visitChildren) {
				acceptChildren(visitor, this);
			}
		}
	}
	
    public String toString()
    {
        return "TableName:" + this.getName();
    }
}
