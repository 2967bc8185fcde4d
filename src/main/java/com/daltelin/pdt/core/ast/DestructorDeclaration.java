/*
 * Declaration node for a class destructor: initialize fixes its method type, and accept runs the
 * full preVisit, visit and postVisit sequence.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the declaration of a class destructor.
 */
public class DestructorDeclaration extends CallableDeclaration
{
	private static final long serialVersionUID = 1L;

	public void initialize(int nodetype,String name)
	{
		super.initialize(nodetype, name);
		setMethodType(75);
	}

	@Override
	public void accept(ASTVisitor visitor)
	{
		if (!visitor.done)
		{
			if (!visitor.preVisit(this))
			{
				return;
			}
			boolean visitChildren = visitor.visit(this);
			if (!visitor.done && visitChildren)
			{
				acceptChildren(visitor, this);
			}
			visitor.postVisit(this);
		}
	}

	public int getDeclarationType()
	{
		return 523;
	}

	/**
	 * The name is the superclass's getReturnType value, not a name child.
	 */
	public String getName()
	{
		return getReturnType();
	}
}
