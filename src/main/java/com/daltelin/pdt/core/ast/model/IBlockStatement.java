/*
 * Statement that holds child statements, giving its first and last child, nesting level, label and
 * block type.
 */
package com.daltelin.pdt.core.ast.model;

public interface IBlockStatement extends IStatement
{
	
	public int getBlockType();
	
	public IStatement getFirstChildStatement ();
	
	public IStatement getLastChildStatement () ;
	
	public int getNestingLevel ();
	
	public String getLabel ();
	
	public void clearBindings ();
	
}
