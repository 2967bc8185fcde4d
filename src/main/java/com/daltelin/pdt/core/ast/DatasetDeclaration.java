package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents a DEFINE DATASET statement; its DATA-RELATION
 * children (544) hold the relation names.
 */
public class DatasetDeclaration extends AbstractDeclarationStatement {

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

	public int getDeclarationType() {
		return 512;
	}
}
