/*
 * Contract for variable-like code nodes, such as MemberField: a name, a type reference, an
 * optional initializer expression and a class-type flag.
 */
package com.daltelin.pdt.core.codedom;

public interface IVariableElement {
	
	public void setName(String name);
	public void setTypeReference(TypeReference type);
	public void setInitExpression(CodeExpression expression);
	public CodeExpression getInitExpression();
	public String getName();
	public TypeReference getTypeReference();
	public void setClassType(boolean isClass);
	public boolean isClassType();
}
