/*
 * Statement in the AST, linked to its parent block and to the previous and next statements,
 * carrying annotations and the scopes added to it.
 */
package com.daltelin.pdt.core.ast.model;

import com.daltelin.pdt.core.ast.Annotation;

import java.util.List;

public interface IStatement
{
	
	public int getStatementType ();
	
	public IBlockStatement getParentBlock ();

	public IStatement getNextStatement ();
	
	public IStatement getPreviousStatement ();
	
	public List<Annotation> getAnnotations ();
	
	public void addAnnotation (Annotation aAnnot);
	
	public void addScope (IScope aScope);
	
	/**
	 * The int scope type matches the codes that IScope declares as constants, such as
	 * VARIABLE_SCOPE or LABEL_SCOPE.
	 */
	public IScope getScope (int theScopeType);
	
	public IScope getScope ();

	/**
	 * Looks for a scope of the given type around the statement, not only the scopes added to it.
	 */
	public IScope getContainingScope (int theScopeType);
	
	/**
	 * @return the nearest scope from statement context
	 */
	public IScope getContainingScope ();
	
	public boolean isSupportedInOutline ();
	
	public int getStartPosition ();
	
	public int getLength ();
	
}
