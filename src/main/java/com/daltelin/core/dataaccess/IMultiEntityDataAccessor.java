/*
 * Declares multi-entity query operations in pairs: resolveQuery returns records as a List and may
 * throw DataException, while validateQuery takes the same arguments and returns a boolean. One
 * pair names tables by string.
 */
package com.daltelin.core.dataaccess;

import java.util.List;

/**
 * Interface providing access to queries across multiple entities
 */
public interface IMultiEntityDataAccessor {

	public List resolveQuery(Column[] retrieveColumns, Criteria[] criteria, String[] tables, Column[] distinctColumns) throws DataException;

	public boolean validateQuery(Column[] retrieveColumns, Criteria[] criteria, String[] tables, Column[] distinctColumns);

	
	/**
	 * Takes a JoinCriteria in place of table names; it holds both join sides, the join type and
	 * the ON criteria.
	 */
	public List resolveQuery(Column[] retrieveColumns, Criteria[] criteria, JoinCriteria join, Column[] distinctColumns) throws DataException;

	public boolean validateQuery(Column[] retrieveColumns, Criteria[] criteria, JoinCriteria join, Column[] distinctColumns);

}
