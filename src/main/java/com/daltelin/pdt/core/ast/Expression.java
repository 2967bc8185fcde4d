package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the AST for an expression (type 121): its child is
 * the operand, or an operator whose children are the operand expressions.
 */
public class Expression extends ASTNode {

	private static final long serialVersionUID = 1L;

	@Override
	public void accept(ASTVisitor visitor) {
		if (visitor.done) {
			return;
		}
		if (!visitor.preVisit(this)) {
			return;
		}
		boolean visitChildren = visitor.visit(this);
		if (!visitor.done && visitChildren) {
			acceptChildren(visitor, this);
		}
		visitor.postVisit(this);
	}

	/**
	 * @return true if the expression is the operand of a unary minus (type 55)
	 */
	public boolean isNegative() {
		IASTNode par = getParent();
		if (par != null) {
			if (par.getType() == 55) {
				return true;
			}
			if (par instanceof Expression) {
				return ((Expression) par).isNegative();
			}
		}
		return false;
	}
}
