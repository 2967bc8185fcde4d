package com.daltelin.core.dataaccess;

/**
 * High level interface intended to access a particular instance of certain data record
 */
public interface IEntityAccessor {

	/**
	 * Unlike the data methods below, these two getters declare no DataException. They describe the
	 * entity that store(), retrieve() and delete() act on.
	 */
	SchemaMapContainer getSchemaMap();
	
	String getEntityName();
		
	/**
	 * Stores current row into data driver - before using it current row has to be populated
	 */
	public void store() throws DataException;

	/**
	 * Retrieves single data row from data driver based on current key. Populates current row
	 */
	public void retrieve() throws DataException;

	/**
	 * Deletes current record based on current key.
	 */
	public void delete() throws DataException;

	/**
	 * Clear current row
	 */
	public void clear();
	
	/**
	 * Count number of rows in current selected collection
	 */
	public int countRows() throws DataException;

	/**
	 * Get current row
	 */
	public Row getCurrentRow() throws DataException;
	
	/**
	 * Is instance available?
	 */
	public boolean isAvailable();
	
}
