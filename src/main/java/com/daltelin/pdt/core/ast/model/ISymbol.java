package com.daltelin.pdt.core.ast.model;

/**
 * Named symbol whose link to its declaration can be replaced through setDeclaration.
 */
public interface ISymbol {
	
	public String getName();
	
	/**
	 * @return the scoped declaration owner or null 
	 */
	public ISymbolDeclaration getDeclaration ();
	
	/**
	 * Setter for the declaration
	 * @param aDecl
	 */
	public void setDeclaration (ISymbolDeclaration aDecl);
	
}
