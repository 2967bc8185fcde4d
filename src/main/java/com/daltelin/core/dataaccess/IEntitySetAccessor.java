package com.daltelin.core.dataaccess;

import java.util.List;

/**
 * 
 * Interface intended to deal with entity sets.
 */
public interface IEntitySetAccessor {
	
	/**
	 * Retrieves complete dataset where columns representing current key are populated
	 * 
	 * @return List of retrieved records
	 */
	public List retrieve() throws DataException;
		
	/**
	 * Retrieves current dataset where columns representing current key are populated
	 * Returns only values for fields mentioned in parameter fields
	 * 	
	 * @param fields
	 * @return List of retrieved records
	 */
	public List retrieve(String[] fields) throws DataException;
	
	/**
	 * Retrieve resultset containing only distinct values from current dataset
	 * 
	 * @param columns
	 * @return List of retrieved records
	 */
	public List retrieveDistinct(String[] columns) throws DataException;
	
	/**
	 * Retrieve resultset containing only distinct values from current dataset
	 * 
	 * @param retrieveFields Fields to retrieve
	 * @param orderBy Order by columns
	 * @return List of retrieved records
	 */
	public List retrieveDistinct(String[] retrieveFields, String[] orderBy) throws DataException;
}
