/*
 * Models a method reference with no target object: getTargetObject always returns null and
 * getChildren offers only the type arguments, so visitors never reach a target.
 */
package com.daltelin.pdt.core.codedom;

public class LanguageMethodReferenceExpression extends MethodReferenceExpression 
{

	public LanguageMethodReferenceExpression()
	{
		super();
	}
	
	public LanguageMethodReferenceExpression(String methodName)
	{
		// Runs the no-argument constructor first, then sets the name through the inherited setter.
		this();
		setMethodName(methodName);
	}
	
	public CodeExpression getTargetObject()
	{
		return null;
	}

	public void accept(CodeDomVisitor visitor) {
		boolean doVisitChildren = visitor.preVisit(this);
		if (doVisitChildren && !visitor.isDone())
		{
			doVisitChildren = visitor.visit(this);
			if (doVisitChildren && !visitor.isDone())
			{
				CodeObject[] children = getChildren();
				for (CodeObject element : children) 
				{
					if (element != null) element.accept(visitor);
					if (visitor.isDone()) break;
				}
			}
			if (!visitor.isDone()) visitor.postVisit(this);
		}
	}
	
	public CodeObject[] getChildren()
	{
		return new CodeObject[] 
        {
            new CodeObjectCollection<TypeReference>(this.getTypeArguments())
        };
	}
	
	/**
	 * Equal only to instances of this class or its subclasses, and then only when the inherited
	 * comparison also agrees.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof LanguageMethodReferenceExpression) {
			return super.equals(obj);
		}
		return false;
	}
}
