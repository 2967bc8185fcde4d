/*
 * Table declaration with its name, columns (also by name), indexes, description and namespace, and
 * flags for hidden and reference-only tables.
 */
package com.daltelin.pdt.core.ast.model;

import java.util.List;

public interface ITable extends ISymbolDeclaration {
    
	public String getTableName ();
	
	public IField getColumn(String aName);
	public boolean isReferenceOnly();
	
	public List<IField> getColumns ();
	
	public List<IIndex> getIndexes ();
	
	public String getBeforeTable ();
	
	public boolean isHidden ();
	
	public String getDescription ();
	
	public String getNameSpacePrefix ();

	public String getNameSpaceURI ();
	
}
