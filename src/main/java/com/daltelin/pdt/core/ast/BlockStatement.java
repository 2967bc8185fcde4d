/*
 * Block statement node that finds its child statements, nesting depth and optional label by
 * walking the tree around it.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class BlockStatement extends Statement implements IBlockStatement {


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

	@Override
	public int getBlockType() {
		return this.getType();
	}

	@Override
	public IStatement getFirstChildStatement() {
		// Scans direct children in order and returns the first statement, or null for a block with
		// none.
		for(IASTNode node = thisNode.getFirstChild1(); node != null; node = node.getNextSibling1()){
			if(node instanceof IStatement){
				return (IStatement)node;
			}
		}
		return null;
	}

	@Override
	public IStatement getLastChildStatement() {
		// Follows the next-statement chain from the first child statement, so the cost grows with
		// the number of statements.
		IStatement stmt = this.getFirstChildStatement();
		while(stmt != null && stmt.getNextStatement() != null)
			stmt = stmt.getNextStatement();
		return stmt;
	}

	@Override
	public int getNestingLevel() {
		// One more than the enclosing block's level, computed recursively up the chain of parent
		// blocks.
		return this.getParentBlock().getNestingLevel()+1;
	}

	@Override
	public String getLabel() {
		IASTNode blabel = thisNode.getFirstChild1();
		// A label is recognised only when it is the first child and has type 99.
		if(blabel != null && blabel.getType() == 99){
			IASTNode name = blabel.getChild(140);
			if(name != null)
				return name.getName();
		}
		return null;		
	}

	@Override
	public void clearBindings() {
		super.clearBindings();
	}

}
