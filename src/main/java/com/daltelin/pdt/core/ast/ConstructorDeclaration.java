/*
 * AST node for a constructor. It reports one of two declaration codes depending on isStatic, uses
 * its return type as its name, and builds its signature from the owning unit's class name plus its
 * argument list.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class ConstructorDeclaration extends CallableDeclaration
{
	private static final long serialVersionUID = 1L;

	public void initialize(int nodetype,String name)
	{
		super.initialize(nodetype, name);
		// Runs after the superclass setup, so this method type replaces whatever super.initialize
		// set.
		setMethodType(74);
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
	
	/**
	 * 
	 * @return int the type code for constructor declaration
	 * @see com.daltelin.pdt.core.ast.model.ISymbolDeclaration#getDeclarationType()
	 */
	 public int getDeclarationType()
	 {
        return isStatic() ? 172 : 449;
	 }

	public String getName()
	{
		return getReturnType();
	}
	
	 /**
	  * Has no return-type part; when the unit has no type declaration the result is just "(" +
	  * arguments + ")".
	  */
	 public String getSignature()
	 {
		 StringBuffer sb = new StringBuffer();
		 
		 // get the class type
		 TypeDeclaration dType = getCompilationUnit().getTypeDeclaration();
		 if( dType != null )
		 {
			 sb.append(dType.getClassName());
		 }
		 
		 sb.append('(');
		 sb.append(getArguments());
		 sb.append(')');
		 
		 return sb.toString();
	 }
}
