package com.daltelin.core.dataaccess;

import com.daltelin.core.sql.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Holds one JDBC connection plus a flag telling whether auto-commit was switched off for a
 * transaction.
 */
public abstract class AbstractDatabaseConnector implements IDatabaseConnector {
	/**
	 * Reference to the current connection to the database. 
	 */
	private Connection conn = null;
	/**
	 * Connection variable needed for creating a connection.
	 */
	protected String url = null;
	/**
	 * Connection variable needed for creating a connection.
	 */
	protected String user = null;
	/**
	 * Connection variable needed for creating a connection.
	 */
	protected String password = null;
	
	/**
	 * Holds whether a transaction is currently in progress. 
	 */
	private volatile boolean transactionActive = false;
	
	/**
	 * Initializes connection data used to establish a connection to the data
	 * source.
	 * 
	 * @param url
	 *            the database url to connect to.
	 * @param user
	 *            the username to use to connect.
	 * @param password
	 *            the password to use to connect.
	 */
	protected void setConnectionData(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}
	
	/**
	 * @return true if connected to a database.
	 * @throws DataException Thrown if the state of the connection
	 * cannot be determined.
	 */
 	synchronized public boolean isConnected() throws DataException {
		try {
			if (conn != null && conn.isClosed() == false)
				return true;
			else
				return false;
		} catch (Exception e) {
			throw new DataSourceDataException("Connection failed.", e);
		}
	}

	/**
	 * Opens a connection with the connection data, unless already connected.
	 * 
	 * @throws DataException
	 *            If the connection data is not set or the connection fails.
	 */
	public void createConnection() throws DataException {
		try {
			// Empty strings pass this check. The exception is caught below and rethrown wrapped in
			// DataSourceDataException.
			if (url == null || user == null || password == null) {
				throw new ConnectionDataNotSetDataException(
						"Attempt to connect to a database before the connection data is set.");
			}
			
			// An open connection is reused, and a closed one is replaced.
			if (! isConnected()) {
				conn = ConnectionManager.getConnection(url, user, password);
			}
		} catch (Exception e) {
			throw new DataSourceDataException("Connection failed.", e);
		}
	}

	/**
	 * Closes the current connection, if any, and clears the transaction state.
	 * 
	 * @throws DataException
	 * 	Thrown if the connection could not be closed.
	 */
	synchronized public void closeConnection() throws DataException {
		try {
			if (isConnected()) {
				// Uncommitted work is discarded before closing. rollBack does nothing when no
				// transaction is active.
				rollBack();
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
			throw new DataSourceDataException("Connection could not be closed.", e);
		} finally {
			// The flag is cleared even when closing fails.
			transactionActive = false;
		}
	}

	/**
	 * Begins a transaction for the current connection. 
	 * 
	 * @throws DataException
	 *            If there is no conn.
	 */
	synchronized public void beginTransaction() throws DataException {
		// A second begin keeps the running transaction. There is no nesting count, so one
		// endTransaction commits all.
		if (transactionActive == false) {
			boolean isActive = false;
			try {
				if (!isConnected())
					throw new ConnectionDataNotSetDataException(
							"Attempt to start a transaction with no connection.");
				// Avoid auto commit. We will issue a commit() on success or
				// rollback() on failure.
				conn.setAutoCommit(false);
				isActive = true;
			} catch (Exception e) {
				throw new DataSourceDataException(
						"Connection could not start transaction.", e);
			} finally {
				// The flag becomes true only if auto-commit was actually switched off.
				transactionActive = isActive;
			}
		} else {
			transactionActive = true;
		}
	}

	/**
	 * Finishes a transaction for the current connection. 
	 * 
	 * @throws DataException
	 *            If there is no conn. or the commit fails.
	 */
	synchronized public void endTransaction() throws DataException {
		if (transactionActive) {
			try {
				if (!isConnected())
					throw new ConnectionDataNotSetDataException(
							"Attempt to end a transaction with no connection.");
				// Commit changes then restore auto commit.
				conn.commit();
				conn.setAutoCommit(true);
			} catch (Exception e) {
				throw new DataSourceDataException(
						"Connection could not commit transaction.", e);
			}
		}
		// A failed commit throws before this line, so the flag stays set and a later rollBack or
		// closeConnection can still roll back.
		transactionActive = false;
	}

	/**
	 * Prepares a statement on the current connection.
	 * 
	 * @throws DataException
	 *            If the query is null, there is no connection or preparing fails.
	 */
	public PreparedStatement prepareStatement(String sqlQuery) throws DataException {
		if (sqlQuery != null) {
			if (isConnected()) {
				try {
					// The caller owns the returned statement and must close it.
					PreparedStatement preparedStatement = conn.prepareStatement(sqlQuery);
					return preparedStatement;
				} catch (SQLException e) {
					throw new DataSourceDataException(e.getMessage(), e);
				}
			} else {
				throw new ConnectionDataNotSetDataException("Attempt to initiate a query with no connection.");
			}
		} else {
			throw new NullQueryStringDataException("Query is not specified", null);
		}

	}
	
	/**
	 * If a transaction is active, rolls it back, then clears the
	 * transaction state.
	 * 
	 * @throws DataException
	 *            If the rollback fails.
	 */
	synchronized protected void rollBack() throws DataException {
		// Without an active transaction nothing is sent to the database. Auto-commit is restored
		// after the rollback.
		if (transactionActive) {
			try {
				if (isConnected()) {
					conn.rollback();
					conn.setAutoCommit(true);
				}
			} catch (SQLException e) {
				throw new DataException(e.getMessage(), e);
			}
		}
		transactionActive = false;
	}
}
