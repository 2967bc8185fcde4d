package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the AST for a procedure name reference
 */
public class ProcedureName extends Identifier {

	public static final long serialVersionUID = 1L;
	
	private String procName = null;

	/*
	 * (non-Javadoc) @see
	 * com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.
	 * pdt.core.ast.ASTVisitor)
	 */
	@Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			final boolean children = visitor.visit(this);
			if (!visitor.done) {
				if (children) {
					acceptChildren(visitor, this);
				}
			}
		}
	}

	/**
	 * Get name of the procedure referenced. The program/procedure name may be
	 * split over several child tokens (e.g. dot and forward slash as path
	 * separator); the texts of all children are combined and cached.
	 * 
	 * For example, if input is: run ./test/prog1
	 * the child tokens . / test/prog1 are combined to ./test/prog1
	 * 
	 * @return name
	 */
	public String getName() {
		// The name is computed once and cached. Children added later are not reflected. With no
		// children the name is "".
		if (this.procName == null) {
			StringBuffer sb = new StringBuffer();
			IASTNode node = this.getFirstChild1();
			while (node != null) {
				sb.append(node.getText());
				node = node.getNextSibling1();
			}
			
			procName = sb.toString();
		}
		
		return procName;
	}

}
