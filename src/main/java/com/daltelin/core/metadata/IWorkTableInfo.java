package com.daltelin.core.metadata;

/**
 * Implementers of this interface represents work tables in an appserver.
 *
 */
public interface IWorkTableInfo extends IMemberInfo
{
    
    /**
     * Returns a array of fields that represent the work table.
     * 
     * @return IColumnInfo[]
     */
    IColumnInfo[] getFields();
	
	/**
	 * Returns the name of the database table this temp-table is like, if any.
	 * 
	 * @return String
	 */
	String getLikeTableName();
}
