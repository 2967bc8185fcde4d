package com.daltelin.pdt.core.codedom;

/**
 * A member method with an empty return type. Unlike DOMConstructor, it leaves the name unset and
 * keeps the inherited type and marshalling.
 */
public class DOMDestructor extends MemberMethod {

	/**
	 * Constructor for DOMDestructor
	 */
	public DOMDestructor() {
		super();
	}
	/**
	 * getReturnType method returns return type as TypeReference
	 * @return returnRef	TypeReference
	 */
	public TypeReference getReturnType() {
		// A new empty TypeReference is returned on every call.
		return new TypeReference("");
	}

	/**
	 * accept method overrides abstract method in CodeObject 
	 * @param visitor		CodeDomVisitor
	 */
	public void accept(CodeDomVisitor visitor) {
		boolean visit = visitor.preVisit(this);
		if(visit && !visitor.isDone()) {
			visit = visitor.visit(this);
			if(visit && !visitor.isDone()) {
				for(CodeObject element:getChildren()) {
					if(element != null) {
						element.accept(visitor);
					}
					if(visitor.isDone()) {
						break;
					}
				}
			}
			if(!visitor.isDone()) {
				visitor.postVisit(this);
			}
		}
	}
}
