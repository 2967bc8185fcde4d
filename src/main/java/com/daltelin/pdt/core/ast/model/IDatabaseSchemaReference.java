/*
 * Names a database schema by its GUID, name and schema root.
 */
package com.daltelin.pdt.core.ast.model;

public interface IDatabaseSchemaReference {
	
	public String getDatabaseGUID();
	public String getDatabaseName();
	public String getSchemaRoot ();

}
