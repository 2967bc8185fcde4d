/*
 * Named declaration that collects the AST nodes referring to it and exposes its modifiers,
 * declaration type, symbol and LIKE symbol.
 */
package com.daltelin.pdt.core.ast.model;

public interface ISymbolDeclaration {
	
    public void addReferencingNode(IASTNode node);
	
    public int getAccessModifier ();
    
    public int[] getAllModifiers ();
    
    public int getDeclarationType ();
    
    public IASTNode[] getReferencingNodes ();
    
    public String getName ();
    
    public ISymbol getSymbol ();
    
    public ISymbolDeclaration getLikeSymbol ();
}
