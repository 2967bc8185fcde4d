package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents an assignment statement (type 130): its first
 * child holds the target, "=" and the value.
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
	 * @return true if the statement assigns a value: its first child holds
	 *         the target, "=" (or "+=" ...) and the value
	 */
	public boolean isAssignment() {
		IASTNode first = getFirstChild1();
		if (first == null) {
			return false;
		}
		for (IASTNode child = first.getFirstChild1(); child != null; child = child.getNextSibling1()) {
			if (child.getText() != null && child.getText().endsWith("=")) {
				return true;
			}
		}
		return false;
	}
}
