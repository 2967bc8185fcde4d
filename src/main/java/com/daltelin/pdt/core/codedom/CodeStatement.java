/*
 * Base for statements that carry a source line, which accept walks as the only child unless a
 * subclass overrides getChildren.
 */
package com.daltelin.pdt.core.codedom;

public abstract class CodeStatement extends CodeObject {

	public CodeLine line;
	public CodeStatement() {
	}

	public CodeLine getLine() {
		return line;
	}

	public void setLine(CodeLine line) {
		this.line = line; 
	}

	/**
	 * Accepts a CodeDomVisitor
	 *
	 * @param visitor		CodeDomVisitor
	 */
	public void accept(CodeDomVisitor visitor) {
		boolean visit = visitor.preVisit(this);
		if (visit && !visitor.isDone()) {
			visit = visitor.visit(this);
			if (visit && !visitor.isDone()) {
				for (CodeObject element:getChildren()) {
					if (element != null) {
						element.accept(visitor);
					}
					if (visitor.isDone()) {
						break;
					}
				}
			}
			if (!visitor.isDone()) {
				visitor.postVisit(this);
			}
		}
	}
	
	/**
	 * Implementation of definition in CodeObject
	 */
	public CodeObject[] getChildren() {
		// A null line still yields a one-element array; accept skips null elements, so the visit
		// continues without it.
		return new CodeObject[] { line };
	}
}
