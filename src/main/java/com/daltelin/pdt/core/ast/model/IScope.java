package com.daltelin.pdt.core.ast.model;

import com.daltelin.pdt.core.ast.Identifier;

/**
 * Scope Interface.
 */
public interface IScope {
	
	/* Scope type constants */
	public static Integer VARIABLE_SCOPE = 1;    // Variable and Parameter Scope
	/**
	 * These constants are Integer, not int. They unbox when passed to int parameters such as
	 * getContainingScope(int). Interface fields are implicitly final, so they cannot be
	 * reassigned.
	 */
	public static Integer FRAME_SCOPE    = 2;    // Frame Scope
	public static Integer BUFFER_SCOPE   = 3;    // Buffer Scope
	public static Integer TRANSACTION_SCOPE = 4; // Transaction Scope
	public static Integer LABEL_SCOPE = 5;       // Label Scope
	
	/**
	 * get all nested scopes of this scope
	 * 
	 * @return array of scopes
	 */
	public IScope[] getNestedScopes ();
	
	/**
	 * @return all scope elements
	 */
	public ISymbolDeclaration[] getScopedElements () ;
	
	/**
	 * @param aTypeArray
	 *            the map of element types that will be returned
	 * @return array of object declarations that are associated with this scope
	 */
	public ISymbolDeclaration[] getScopedElements (int[] aTypeArray);

	/**
	 * 
	 * Gets all the matching elements of given name
	 * 
	 * @param aName
	 * @return list of Objects
	 */
	public Object[] getMatchingElements (String aName) ;
	
	/**
     * Gets all the matching elements of given name and type
     * 
     * @param aName
     * 
     * @param aTypeArray
     *            the map of element types that will be returned
     *            
	 * @return list of Objects
	 */
	public Object[] getMatchingElements(String aName, int[] aTypeArray);

	/**
	 * Gets all the matching elements of the given identifier
	 * 
	 * @param aIdent
	 *            to lookup for
	 * @return list of Objects
	 */
	public Object[] getMatchingElements(Identifier aIdent);
	
	/**
	 * Two overloads: one checks a name against a given element type, the other checks the name
	 * alone.
	 */
	public boolean isValidInScope (String aString, int aType);
	
	public boolean isValidInScope (String aString);
	
	/**
	 * Scopes form a tree: nested scopes are added here, and getParentScope leads back up.
	 */
	public void addNestedScope (IScope aScope);
	
	public void addScopedElement (ISymbolDeclaration aDecl);
	
	/**
	 * The statement this scope belongs to.
	 */
	public IStatement getScopeOwner ();
	
	public IScope getParentScope ();
	
	/**
	 * Returns an int, which compares directly with the unboxed scope constants above.
	 */
	public int getScopeType ();
	
	
}
