/*
 * Wraps one raw JDBC connection from ConnectionManager so that closing it returns the raw
 * connection to that key's idle list instead of closing it. Methods up to getNetworkTimeout check
 * a per-wrapper closed flag first and throw SQLException once the wrapper is closed. The methods
 * after it forward without that check. Only close sets the flag and nothing clears it, so every
 * checkout needs a new wrapper from ConnectionManager. Session settings changed through a wrapper
 * stay on the raw connection when it goes back to the pool.
 */
package com.daltelin.core.sql;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
* <p>
* Connection类的连接池封装。
* </p>
*/

public class PooledConnection implements Connection {

	/**
	 * Guards this wrapper only. The raw connection stays open after close.
	 */
	private boolean closed = false;
	/**
	 * After close this connection belongs to the pool again and may be handed to another caller
	 * under a new wrapper.
	 */
	private Connection reference;
	/**
	 * Must be the string ConnectionManager stored the idle list under, because close passes it
	 * back unchanged to find that list.
	 */
	private Object connectionKey;
	/**
	 * Message of every SQLException thrown when a closed wrapper is used.
	 */
	private static final String CONNECTION_CLOSE_EXCEPTION = "Connection is closed.";

	public PooledConnection(Object connectionKey, Connection value) {
		this.connectionKey = connectionKey;
		this.reference = value;
	}

	// /////////////////////////////////////////////////////////////////
	// implement Connection interface
	// /////////////////////////////////////////////////////////////////
	public void close() {
		// The check makes close idempotent: a second call does nothing, so the raw connection is
		// never queued twice. Nothing such as auto-commit, read-only or an uncommitted transaction
		// is reset before the connection goes back.
		if (!this.closed) {
			this.closed = true;
			ConnectionManager.putConnection(connectionKey, this.reference);
		}
	}

	public int getHoldability() throws SQLException {
		// Use after close throws with the shared message instead of reaching a connection that may
		// already be checked out again.
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.getHoldability();
	}

	public int getTransactionIsolation() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.getTransactionIsolation();
	}

	public void clearWarnings() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		reference.clearWarnings();
	}

	public void commit() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		// Commits on the raw connection. With auto-commit off, work that is neither committed nor
		// rolled back before close goes back to the pool with the connection.
		reference.commit();
	}

	public void rollback() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		reference.rollback();
	}

	public boolean getAutoCommit() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.getAutoCommit();
	}

	public boolean isClosed() throws SQLException {
		// Reports true after close even though the raw connection is still open in the pool.
		// Before close it reports the raw connection's own state.
		if (this.closed) return true;
		return reference.isClosed();
	}

	public boolean isReadOnly() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.isReadOnly();
	}

	public void setHoldability(int holdability) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		reference.setHoldability(holdability);
	}

	public void setTransactionIsolation(int level) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		reference.setTransactionIsolation(level);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		// The setting lands on the raw connection, so the next caller to check it out from the
		// pool gets it as left here.
		reference.setAutoCommit(autoCommit);
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		reference.setReadOnly(readOnly);
	}

	public String getCatalog() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.getCatalog();
	}

	public void setCatalog(String catalog) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		reference.setCatalog(catalog);
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.getMetaData();
	}

	public SQLWarning getWarnings() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.getWarnings();
	}

	public Savepoint setSavepoint() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.setSavepoint();
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		reference.releaseSavepoint(savepoint);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		reference.rollback(savepoint);
	}

	public Statement createStatement() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		// The statement comes straight from the driver and is not tracked, so closing this wrapper
		// does not close it.
		return reference.createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.createStatement(resultSetType, resultSetConcurrency);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public Map getTypeMap() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.getTypeMap();
	}

	public String nativeSQL(String sql) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.nativeSQL(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.prepareStatement(sql, columnIndexes);
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.setSavepoint(name);
	}
	
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.prepareStatement(sql, columnNames);
	}

	public void setSchema(String schema) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		reference.setSchema(schema);
	}

	public String getSchema() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.getSchema();
	}

	public void abort(Executor executor) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		reference.abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		reference.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		if (this.closed) throw new SQLException(CONNECTION_CLOSE_EXCEPTION);
		return reference.getNetworkTimeout();
	}
	
	// 以下方法直接委托给底层连接，不检查关闭状态
    public <T> T unwrap(Class<T> iface) throws SQLException{
    	// Answers for the raw connection, not for the wrapper, so an object returned here is not
    	// covered by the closed flag or by the close that returns to the pool.
    	return reference.unwrap(iface);
    }
	
	public boolean isWrapperFor(Class<?> iface) throws SQLException{
		return reference.isWrapperFor(iface);
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException{
		// Like the other settings, the type map stays on the raw connection after it returns to
		// the pool.
		reference.setTypeMap(map);
	}
	
	public Clob createClob() throws SQLException{
		return reference.createClob();
	}
	
	public Blob createBlob() throws SQLException{
		return reference.createBlob();
	}
	
	public NClob createNClob() throws SQLException{
		return reference.createNClob();
	}
	
	public SQLXML createSQLXML() throws SQLException{
		return reference.createSQLXML();
	}
	
	public boolean isValid(int timeout) throws SQLException{
		// Checks the raw connection, so it can report true after this wrapper has been closed.
		return reference.isValid(timeout);
	}
	
	public void setClientInfo(String name, String value) throws SQLClientInfoException{
		// Client info set here stays on the raw connection for later checkouts.
		reference.setClientInfo(name, value);
	}
	
	public void setClientInfo(Properties properties) throws SQLClientInfoException{
		reference.setClientInfo(properties);
	}
	
	public String getClientInfo(String name) throws SQLException{
		return reference.getClientInfo(name);
	}
	
	public Properties getClientInfo() throws SQLException{
		return reference.getClientInfo();
	}
	
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException{
		return reference.createArrayOf(typeName, elements);
	}
	
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException{
		return reference.createStruct(typeName, attributes);
	}
}
