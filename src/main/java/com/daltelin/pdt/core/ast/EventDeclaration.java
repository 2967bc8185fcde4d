package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents a DEFINE EVENT statement of a class: its signature
 * (SIGNATURE VOID (parameters)) or its DELEGATE type.
 */
public class EventDeclaration extends CallableDeclaration {

	private static final long serialVersionUID = 1L;

	@Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			if (!visitor.preVisit(this)) {
				return;
			}
			boolean visitChildren = visitor.visit(this);
			if (!visitor.done && visitChildren) {
				acceptChildren(visitor, this);
			}
			visitor.postVisit(this);
		}
	}

	public String getName() {
		IASTNode idNode = getChildFirstLevel(140);
		if (idNode == null)
			return "<Non-standard name>"; //$NON-NLS-1$
		return ((Identifier) idNode).getName();
	}

	/**
	 * @return the type name after DELEGATE, or null
	 */
	public String getDelegateName() {
		IASTNode delegate = getChildFirstLevel(240);
		for (IASTNode node = delegate; node != null; node = node.getNextSibling1()) {
			if (node.getType() == 186) {
				return node.getName();
			}
		}
		return null;
	}

	/**
	 * @return the return type of the signature; a delegate event has none
	 */
	public String getReturnType() {
		if (getChildFirstLevel(240) != null) {
			return null;
		}
		return super.getReturnType();
	}

	public boolean isAbstract() {
		return getChildFirstLevel(361) != null;
	}

	public int getDeclarationType() {
		return 209;
	}
}
