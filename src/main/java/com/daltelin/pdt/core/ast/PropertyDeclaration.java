package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the AST for Property definition
 */
public class PropertyDeclaration extends VariableDeclarationStatement {
	private static final long	serialVersionUID	= 1L;

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.pdt.core.ast.ASTVisitor)
	 */
	public void accept(ASTVisitor visitor) {
		if(!visitor.done)
		{
			if(!visitor.preVisit(this)) return;
			final boolean children = visitor.visit(this);
			if(!visitor.done)
			{
				if (children)
					acceptChildren(visitor, this);
			}
			visitor.postVisit(this);
		}
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.ASTNode#getDeclarationType()
	 */
	public int getDeclarationType() {
		return 504;
	}

	/**
	 * Returns the access modifier specified by the user; properties declared
	 * directly in a type get a default one when none is specified.
	 */	
	@Override
	public int getAccessModifier() {
		
		// Explicit modifiers are checked in the order 294, 295, 296, and the first match wins.
		// Otherwise a property directly in a TypeDeclaration defaults to 295, and any other
		// property gets -1.
		if(getChildFirstLevel(294)!=null) return 294;
		
		if(getChildFirstLevel(295)!=null) return 295;
		
		if(getChildFirstLevel(296)!=null) return 296;
		
		if(getParent() instanceof TypeDeclaration) return 295;
		
		return -1;
		
	}

	@Override
	public int[] getAllModifiers() {
		
		// Slot i holds DECLARATION_MODIFIERS[i] if that modifier is present, and 0 otherwise.
		// Example: inside a type with no 294, 295 or 296 child, the slot for 295 is still set to
		// 295.
		int[] modifiers = new int[IASTKeywordGroups.DECLARATION_MODIFIERS.length];
		
		boolean someAccessModifier = false;
		
		if (getParent() instanceof TypeDeclaration) {
			if (getChildFirstLevel(295) != null
					|| getChildFirstLevel(296) != null
					|| getChildFirstLevel(294) != null) {
				someAccessModifier = true;
			}
		}
		
		for (int i = 0; i < IASTKeywordGroups.DECLARATION_MODIFIERS.length; i++) {
			if (getChildFirstLevel(IASTKeywordGroups.DECLARATION_MODIFIERS[i]) != null) {
				modifiers[i] = IASTKeywordGroups.DECLARATION_MODIFIERS[i];
			}
			else if (!someAccessModifier && IASTKeywordGroups.DECLARATION_MODIFIERS[i] == 295) {
				
				// default access modifier for properties declared in a type
				
				if (getParent() instanceof TypeDeclaration) {
					modifiers[i] = IASTKeywordGroups.DECLARATION_MODIFIERS[i];
				}
			}
		}		
		
		return modifiers;
	}	
	
	/**
	 * Returns true if this is an abstract property
	 * @return true if abstract
	 */
	public boolean isAbstract() {
		if(getChildFirstLevel(361)!=null) return true;
		return false;
	}
	
	public boolean isOverride() {
		if(getChildFirstLevel(499)!=null) return true;
		return false;
	}	
	
}
