package com.daltelin.core.dataaccess;

import java.sql.PreparedStatement;

/**
 * Provides access to the database. By opening and closing connections and beginning and ending
 * transactions
 */
public interface IDatabaseConnector {
	
	/**
	 * @return Is a connection open?
	 */
	public boolean isConnected() throws DataException;

	/**
	 * Open database connection
	 */
	public void createConnection() throws DataException;

	/**
	 * Close database connection
	 */
	public void closeConnection() throws DataException;

	/**
	 * Begin a database transaction
	 */
	public void beginTransaction() throws DataException;

	/**
	 * End a database transaction
	 */
	public void endTransaction() throws DataException;

	/**
	 * DecimalObjectID calls createConnection() before this. It also closes the returned statement
	 * itself, and closes the connection only if it opened it.
	 */
	public PreparedStatement prepareStatement(String source) throws DataException;
	
}
