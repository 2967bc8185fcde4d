/*
 * A MemberMethod subtype that keeps the parent's data and children but repeats the visitor walk.
 * As a result, preVisit, visit and postVisit receive this object with TypeConstructor as its
 * static type, which selects any overloads the visitor declares for that type.
 */
package com.daltelin.pdt.core.codedom;

public class TypeConstructor extends MemberMethod {

	public TypeConstructor() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.core.codedom.CodeObject#accept(com.daltelin.pdt.core.codedom.CodeDomVisitor)
	 */
	public void accept(CodeDomVisitor visitor) {
		boolean visitChildren = visitor.preVisit(this);
		if (visitChildren)
			if (!visitor.isDone()) {
				visitChildren = visitor.visit(this);
				if (visitChildren)
					if (!visitor.isDone()) {
						CodeObject[] objects = getChildren();
						for (CodeObject element : objects) {
							if (element != null)
								element.accept(visitor);
							if (visitor.isDone())
								break;
						}
					}
				if (!visitor.isDone())
					visitor.postVisit(this);
			}
	}
}
