/*
 * Index declaration with its name, flags such as primary, unique, word and active, its column list
 * and the table that owns it.
 */
package com.daltelin.pdt.core.ast.model;

import java.util.List;

public interface IIndex extends ISymbolDeclaration {
	
	@Override
	public String getName ();
	
	public boolean isWordIndex ();
	
	public boolean isPrimary ();
	
	public boolean isUnique ();
	
	public boolean isAbbreviated ();
	
	public boolean isAscending ();
	
	public boolean isActive ();
	
	public List getColumnList ();
	
	public ITable getTable ();

}
