package com.daltelin.core.dataaccess;

import java.util.List;

/**
 * 
 * Interface to the data driver with basic data access methods. Low level data-access methods of this component provide
 * generic data retrieval access.
 */
public interface IDataAccessor {

	/**
	 * Retrieve method for data access
	 * 
	 * @param columns
	 * @param theRow
	 * @param sortColumns
	 * @return List - list of records satisfying retrieved criteria
	 */
	public List read(Column[] columns, Row theRow, Column[] sortColumns) throws DataException;

	/**
	 * Retrieve distinct rows from resultset
	 * 
	 * @param columns
	 * @param conditions
	 * @param sortColumns
	 * @return List - list of records satisfying retrieved criteria
	 */
	public List readDistinct(Column[] columns, Row conditions, Column[] sortColumns) throws DataException;

	/**
	 * Count number of rows in current selected collection
	 */
	public int countRows(Row theRow) throws DataException;

	/**
	 * Generic create operation
	 * 
	 * @param theRows
	 */
	public void create(List theRows) throws DataException;

	/**
	 * Generic update - update with filter
	 * 
	 * @param theFilter
	 * @param newRow
	 */
	public void update(Row theFilter, Row newRow) throws DataException;

	/**
	 * Generic delete operation
	 * 
	 * @param theFilter
	 */
	public void delete(Row theFilter) throws DataException;
}
