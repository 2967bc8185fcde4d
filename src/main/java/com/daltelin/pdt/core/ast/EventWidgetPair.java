package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents an "events OF widget" pair of a trigger (type 127):
 * its children are the event list, OF and the widget.
 */
public class EventWidgetPair extends ASTNode {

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
	 * @return the events and the widget, e.g. "CHOOSE OF btn"
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (IASTNode child = getFirstChild1(); child != null; child = child.getNextSibling1()) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(child.getType() == 125 ? child.toString() : child.getName());
		}
		return sb.toString();
	}
}
