/*
 * Lookups over a project's databases by database, table and dataword, returning tables, fields or
 * indexes, with helpers for database prefixes, preferred aliases, descriptions and the list of
 * databases.
 */
package com.daltelin.pdt.core.ast.model;

import com.daltelin.core.runtime.IDatabaseData;
import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.core.runtime.IDatabaseIndex;
import com.daltelin.core.runtime.IDatabaseTable;

import java.util.Set;

public interface IDatabaseContext 
{ 

	/**
	 * Matches come back as a set, so one call never yields the same table twice.
	 */
	public Set<IDatabaseTable> searchDatawordTables (String aDatabase, String aDataword);
	
    public Set<IDatabaseField> searchDatawordFields (String aDatabase, String aTable, String aDataword);
    
    public Set<IDatabaseIndex> searchDatawordIndexes (String theDataBase, String aTable, String aDataword);
	
    public String searchDbPrefix (String aDataword);
    
    public boolean isDbPrefix (String aDbDataword);
    
    public String getDataWordDescription (IDatabaseData aData);
    
    public String[] getDatabases ();
    
    public String getPreferedAlias (String aDatabaseName);
    
}
