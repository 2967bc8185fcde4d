/*
 * Declaration node with a fixed declaration type of 317, whose name is the concatenated names of
 * the children under its 143 node.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class UsingDeclaration extends AbstractDeclarationStatement {

	private static final long serialVersionUID = 1L;

	public int getDeclarationType() {
		
		return 317;
	}
	
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			boolean doChildren = visitor.visit(this);
			if (!visitor.done && doChildren) {
				acceptChildren(visitor, this);
			}
		}
	}
	
	@Override
	public String getName()	{
		
		StringBuffer sb = new StringBuffer();
		// Child names are joined with no separator; with no 143 node, or no children under it, the
		// name is the empty string, and toString returns the same.
		IASTNode using = getChild(143);
		
		if(using != null)	{
			
			for(IASTNode node = using.getFirstChild1(); node != null;node = node.getNextSibling1())	{
				
				sb.append(node.getName());
			}
		}
		
		return sb.toString();
	}
	
	@Override
	public String toString()	{
	
		return getName();
	}
}
