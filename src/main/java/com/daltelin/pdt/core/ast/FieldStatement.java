package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents a statement that starts with a field reference
 * (type 130): an assignment "field = expression" or a field on its own.
 */
public class FieldStatement extends Statement {

	private static final long serialVersionUID = 1L;

	@Override
	public void accept(ASTVisitor visitor) {
		if (visitor.done)
			return;
		if (!visitor.preVisit(this))
			return;
		boolean visitChildren = visitor.visit(this);
		if (!visitor.done && visitChildren) {
			acceptChildren(visitor, this);
		}
		visitor.postVisit(this);
	}

	/**
	 * @return true if the field is followed by "=" and a value
	 */
	public boolean isAssignment() {
		return getFirstChild1() != null && getFirstChild1().getNextSibling1() != null
				&& "=".equals(getFirstChild1().getNextSibling1().getText());
	}
}
