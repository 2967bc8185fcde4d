package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the declaration of a user defined function, a
 * prototype (FORWARD, IN SUPER, IN handle, MAP TO) or an implementation.
 */
public class FunctionDeclaration extends CallableDeclaration {

	private static final long serialVersionUID = 1L;

	public void initialize(int nodetype, String name) {
		super.initialize(nodetype, name);
		setMethodType(3);
	}

	@Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			if (!visitor.preVisit(this)) {
				return;
			}
			final boolean children = visitor.visit(this);
			if (!visitor.done && children) {
				acceptChildren(visitor, this);
			}
			visitor.postVisit(this);
		}
	}

	public String getName() {
		ProcedureName node = (ProcedureName) getChildFirstLevel(158);
		if (node != null)
			return node.getName();
		else
			return "<Non-standard name>"; //$NON-NLS-1$
	}

	public int getDeclarationType() {
		return 571;
	}
}
