/*
 * Lets a visitor walk a DEFINE DATA-SOURCE node and reports declaration type 511.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents a DEFINE DATA-SOURCE statement.
 */
public class DatasourceDeclaration extends AbstractDeclarationStatement {

	private static final long serialVersionUID = 1L;

	@Override
	public void accept(ASTVisitor visitor) {
		// Only visit is called, with no preVisit or postVisit; children are walked unless visit
		// returns false or the visitor sets done.
		if (!visitor.done) {
			boolean visitChildren = visitor.visit(this);
			if (!visitor.done && visitChildren) {
				acceptChildren(visitor, this);
			}
		}
	}

	public int getDeclarationType() {
		return 511;
	}
}
