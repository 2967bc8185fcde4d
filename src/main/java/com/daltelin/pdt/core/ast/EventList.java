/*
 * Node holding a trigger's events; accept calls only visit, and toString joins the child token
 * texts.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the events of a trigger (type 125).
 */
public class EventList extends ASTNode {

	private static final long serialVersionUID = 1L;

	@Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			boolean doChildren = visitor.visit(this);
			if (!visitor.done && doChildren) {
				acceptChildren(visitor, this);
			}
		}
	}

	/**
	 * @return the event names, comma separated
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (IASTNode child = getFirstChild1(); child != null; child = child.getNextSibling1()) {
			// Comma tokens are skipped, and a separator goes before every entry but the first, so
			// CHOOSE , ENTRY gives "CHOOSE, ENTRY"; no children give an empty string.
			if (",".equals(child.getText())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(child.getText());
		}
		return sb.toString();
	}
}
