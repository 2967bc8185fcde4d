package com.daltelin.core.dataaccess;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * SingleTableDataAccessor - Simple CRUD mechanism for tables.
 *
 */
public class SingleTableDataAccessor extends AbstractAccessor implements IDataAccessor {
	
	/**
	 * Create a SingleTableDataAccessor without a data converter.
	 * @param connection
	 */
	public SingleTableDataAccessor(IDatabaseConnector connection) {
		super(connection);
	}

	/**
	 * Create a SingleTableDataAccessor with a schema map.
	 * @param schemaMap
	 * @param connection
	 */
	public SingleTableDataAccessor(IDatabaseConnector connection,
			SchemaMapContainer schemaMap) {
		super(connection, schemaMap);
	}

	/**
	 * Create a SingleTableDataAccessor without a data converter but with a different default schema.
	 * @param connection
	 * @param schema
	 */
	public SingleTableDataAccessor(IDatabaseConnector connection, String schema) {
		super(connection, schema);
	}

	/**
	 * Create a SingleTableDataAccessor with a schema map and with a different default schema.
	 * @param schemaMap
	 * @param connection
	 * @param schema
	 */
	public SingleTableDataAccessor(IDatabaseConnector connection,
			SchemaMapContainer schemaMap, String schema) {
		super(connection, schemaMap, schema);
	}

	public SingleTableDataAccessor(IDatabaseConnector connection,
			IDataTypeConverter converter) {
		super(connection, converter);
	}

	public SingleTableDataAccessor(IDatabaseConnector connection,
			SchemaMapContainer schemaMap, IDataTypeConverter converter) {
		super(connection, schemaMap, converter);
	}

	public SingleTableDataAccessor(IDatabaseConnector connection, 
			IDataTypeConverter converter, String schema) {
		super(connection, converter, schema);
	}

	public SingleTableDataAccessor(IDatabaseConnector connection,
			SchemaMapContainer schemaMap, IDataTypeConverter converter, String schema) {
		super(connection, schemaMap, converter, schema);
	}	

	/**
	 * Count the rows matching the selection row.
	 * @param selectionRow
	 * @return
	 * @throws DataException
	 */
	@Override
	public int countRows(Row selectionRow) throws DataException {
		// Stays 0 if the query returns no row.
		int retval = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			getConnection().createConnection();

			// create a tokenized statement
			TokenizedStatement stmt = new TokenizedStatement(getConverter());

			// create a statement to parse
			stmt.addStatementSection("SELECT COUNT(*) ");

			// hash table to insure distinct tables
			Map tableList = new HashMap();

			// add any selected tables
			if (selectionRow.getTableName() != null && 
				!selectionRow.getTableName().equalsIgnoreCase("Row.RESULTSET")) {
				// The key and the value are the same name; the map only serves to drop duplicate
				// tables.
				tableList.put(selectionRow.getTableName(),selectionRow.getTableName());
			}

			// generate the FROM and WHERE clauses
			stmt.addStatementSection(generateFromClause(tableList) + " ");
			stmt = generateWhereClause(stmt, selectionRow);
	
			// execute the statement
			ps = stmt.tokenizeStatement(getConnection().prepareStatement(stmt.getStatement()));
			rs = ps.executeQuery();

			if (rs.next()) {
				retval = rs.getInt(1);
			}
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			throw new DataException("Read failed.", e);
		} finally {
			getConnection().closeConnection();
			// Failures while closing the result set or statement are logged, not thrown.
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
		}

		return retval;
	}

	/**
	 * Query for a distinct set of columns which correspond to rows matching
	 * the specified selection row. The returned list will contain Row objects with Column
	 * objects corresponding to the selected values. Unlike read, this calculated 
	 * column information may not actually match a column element in a D/B table.
	 * 
	 * @param columns
	 * @param selectionRow
	 * @param sortColumns
	 * @return java.util.List containing Row objects
	 */
	@Override
	public List readDistinct(Column[] columns, Row selectionRow, Column[] sortColumns) throws DataException {
		return read("DISTINCT", columns, selectionRow, sortColumns);
	}
	
	
	/**
	 * Query for set of columns which correspond to rows matching
	 * the specified selection row. The returned list will contain Row objects with Column
	 * objects corresponding to the selected values.
	 * 
	 * @param columns
	 * @param selectionRow
	 * @param sortColumns
	 * @return java.util.List containing Row objects
	 */
	@Override
	public List read(Column[] columns, Row selectionRow, Column[] sortColumns) throws DataException {
		return read("", columns, selectionRow, sortColumns);
	}
	
	/**
	 * selectModifier is inserted verbatim after SELECT and is either "" or "DISTINCT".
	 */
	private List read(String selectModifier, Column[] columns, Row selectionRow, Column[] sortColumns) throws DataException {
		List rows = new LinkedList();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			getConnection().createConnection();

			// create a tokenized statement
			TokenizedStatement stmt = new TokenizedStatement(getConverter());

			// create a statement to parse
			stmt.addStatementSection("SELECT " + selectModifier + " ");
			// add field list
			stmt.addStatementSection(generateFieldList(columns) + " ");
			// hash table to insure distinct tables
			Map tableList = new HashMap();

			// scan all columns for tables to join in
			if (columns != null && columns.length > 0) {
				for (int i=0;i<columns.length;i++) {
					if (columns[i].getTableName() != null) {
						tableList.put(columns[i].getTableName(),columns[i].getTableName());
					}
				}
			}

			// scan all sort columns for tables to join in
			if (sortColumns != null && sortColumns.length > 0) {
				for (int i=0;i<sortColumns.length;i++) {
					if (sortColumns[i].getTableName() != null) {
						tableList.put(sortColumns[i].getTableName(),sortColumns[i].getTableName());
					}					
				}
			}

			// add any selected tables
			if (selectionRow.getTableName() != null && 
				!selectionRow.getTableName().equalsIgnoreCase("Row.RESULTSET")) {
				tableList.put(selectionRow.getTableName(),selectionRow.getTableName());
			}

			// generate the FROM and WHERE clauses
			stmt.addStatementSection(generateFromClause(tableList) + " ");
			stmt = generateWhereClause(stmt, selectionRow);
			stmt.addStatementSection(" " + generateOrderByClause(sortColumns) + " ");
	
			// execute the statement
			ps = stmt.tokenizeStatement(getConnection().prepareStatement(stmt.getStatement()));
			rs = ps.executeQuery();

			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			
			while (rs.next()) {
				Row row = null;
				
				// Make a result set row for all queries that have more than
				// one table.			
				if (tableList.size() > 1) {
					row = new Row();
				} else {
					// For queries based on a single table, just
					// expect the row to come back with the table
					// specified; if this is not the case, then
					// assume that a RESULTSET is the correct table.

					// make a row and populate the table name from the metadata
					String tableName = rsmd.getTableName(1);
					// Some drivers report "" as the table name, so the single table from the FROM
					// list is used instead.
					if (tableName == null || "".equals(tableName)) {
						Iterator iter = tableList.keySet().iterator();
						tableName = (String)iter.next();
						if (tableName == null) {
							tableName = "Row.RESULTSET";
						}
					}
					tableName = stripSchema(tableName);
					row = new Row(tableName);
				}
				// need to set the row to db data type so it can be coerced
				row.setDBRow(true);
				
				for (int i=1;i<=columnCount;i++) {
					// get the table name from the metadata and strip any schema prefix
					String tableName = rsmd.getTableName(i);
					if (tableName == null || "".equals(tableName)) {
						tableName = row.getTableName();
					}
					tableName = stripSchema(tableName);
					
					// Try to map the JDBC data to something meaningful
					Column col = null;
					// With a schema map, every result column must be mapped. A missing schema,
					// table or column throws and aborts the whole read. The last argument is true
					// only when the driver reports the column as non-nullable.
					if (getSchemaMap() != null) {
						ColumnMap cm = getSchemaMap().getColumnMapByDataSource(getSchema(),tableName,rsmd.getColumnName(i));
						col = new Column(tableName, 
								rsmd.getColumnName(i), 
								rsmd.getColumnType(i),
								cm.getLabel(),
								(rsmd.isNullable(i) == ResultSetMetaData.columnNoNulls));						
					}
							
					// Without a schema map, fall back to the JDBC column label.
					// This will cause problems with SQLs joining multiple tables
					// with identical column names.					
					if (col == null) {
						col = new Column(tableName, 
												rsmd.getColumnName(i), 
												rsmd.getColumnType(i),
												rsmd.getColumnLabel(i),
												(rsmd.isNullable(i) == ResultSetMetaData.columnNoNulls));
					}
				
					// Handle known types.
					switch (rsmd.getColumnType(i)) {
						case Types.TIMESTAMP :
							col.setColumnValue(rs.getTimestamp(i));
							break;
						case Types.VARCHAR :
							col.setColumnValue(rs.getString(i));
							break;
						case Types.INTEGER :
							// getInt returns 0 for NULL; the wasNull check below resets the value
							// to null.
							col.setColumnValue(new Integer(rs.getInt(i)));
							break;
						case Types.BIT:
							col.setColumnValue(rs.getBoolean(i));
							break;
						case Types.DECIMAL:
							col.setColumnValue(rs.getBigDecimal(i));	
							break;   
						case Types.NUMERIC:
							col.setColumnValue(rs.getBigDecimal(i));   
							break;
						default :
							// data types not handled above are rejected
							throw new DataException("Unsupported data type: " + rsmd.getColumnType(i));
					}
					// a NULL column reads as null, not as the 0 or false of getInt and getBoolean
					if (rs.wasNull())
						col.setColumnValue(null);
					
					// If data imported from the datastore was of type NUMBER and the name
					// of the column ends in _ID (the naming convention for object IDs),
					// then apply a DecimalObjectID so it can be used transparently for
					// reads, inserts, and updates. 
					if ((col.getDataType() == Types.DECIMAL || col.getDataType() == Types.NUMERIC) 
							&& col.getColumnName().indexOf("_") != -1) {
						// For example, "ORDER_ID" splits into "ORDER" and "ID" and is wrapped in a
						// DecimalObjectID. A plain "ID" has no underscore and stays a BigDecimal.
						// A NULL value is wrapped as well.
						String[] tmp = col.getColumnName().split("_");
						if (tmp[tmp.length - 1].equalsIgnoreCase("ID")) {
							IObjectID obj = new DecimalObjectID((BigDecimal)col.getColumnValue());
							col.setColumnValue(obj);
						}
					}
					// if we have a converter then ask for opinions
					if (getConverter() != null) {
						// The converter runs after the ID wrapping, so it sees the
						// DecimalObjectID. It is applied at most once per column, matched on the
						// column's JDBC type.
						int[] supportedTypes = getConverter().typesDataSourceToJava();
						for (int j=0;j<supportedTypes.length;j++) {
							if (supportedTypes[j] == col.getDataType()) {
								col.setColumnValue(getConverter().convertDataSourceToJava(col));
								break;
							}
						}
					}
		
					row.addColumn(col);
				}

				rows.add(row);	
			}

		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			throw new DataException("Read failed.", e);
		} finally {
			getConnection().closeConnection();
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
		}

		return rows;
	}

	/**
	 * Insert a set of Rows to the connected D/B. 
	 * 
	 * @param rows
	 * @return no return value
	 */
	@Override
	public void create(List rows) throws DataException {
		PreparedStatement ps = null;
		
		try {
			// All rows are inserted inside one transaction, and endTransaction is reached only
			// after every row has been executed.
			getConnection().createConnection();
			// start the transaction 
			getConnection().beginTransaction();
									
			Iterator iter = rows.iterator();

			while (iter.hasNext()) {
				Row row = (Row)iter.next();
				
				// Earlier rows in the same list have already been executed inside the open
				// transaction when this throws.
				if (row.getTableName().equalsIgnoreCase("Row.RESULTSET")) {
					throw new DataException("Cannot insert rows for a result set row.",null);
				}
	
				// create a tokenized statement
				TokenizedStatement stmt = new TokenizedStatement();
				
				// create an insert statement			
				stmt.addStatementSection("INSERT INTO ");
				// Schema, table and column names are concatenated into the SQL; only the values go
				// through "?" tokens.
				stmt.addStatementSection(getSchema() + "." + row.getTableName() + " ");			
							
				StringBuffer colNames = new StringBuffer("( ");
				StringBuffer colValues = new StringBuffer(" VALUES (");
				
				int count = 0;
				
				Iterator colIter = row.columns();
				while (colIter.hasNext()) {
					if (count > 0) {
						colNames.append(", ");
						colValues.append(", ");
					}
					String colName = (String)colIter.next();
					Column col = row.getColumn(colName);
	
					colNames.append(col.getColumnName());
					colValues.append("?");	
					
					// if the column type is an object ID
					if (col.getColumnValue() instanceof IObjectID) {
						IObjectID id = (IObjectID)col.getColumnValue();
						// An unset object ID is filled in through retrieveValue only for mandatory
						// or ID columns; other unset IDs are bound as they are.
						if (!id.isSet()) {
							if (col.isMandatory() || isIDColumn(row, col)) {
								//retrieve value
								id.retrieveValue();
							}						
						}
					}
					// Tokens are added in the same order as the "?" marks, because
					// tokenizeStatement binds them by position.
					stmt.addToken(col.getColumnValue());	
					count++;
				}
	
				colNames.append(" )");
				colValues.append(" )");
	
				stmt.addStatementSection(colNames.toString() + colValues.toString());
	
				ps = stmt.tokenizeStatement(getConnection().prepareStatement(stmt.getStatement()));
				
				ps.executeUpdate();
			}

			// complete the transaction
			getConnection().endTransaction();
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			throw new DataException("Insert failed.",e);
		} finally {
			getConnection().closeConnection();
			try {				
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
		}
	}

	/**
	 * Update rows matching the selection row with the provided update row.
	 * 
	 * @param selectionRow
	 * @param updateRow
	 * @return no return value
	 */
	@Override
	public void update(Row selectionRow, Row updateRow) throws DataException {
		PreparedStatement ps = null;
		
		try {
			// The check runs before any connection is opened.
			if (updateRow.getTableName().equalsIgnoreCase("Row.RESULTSET")) {
				throw new DataException("Cannot update rows for a result set row.",null);
			}
			getConnection().createConnection();
			
			// create a tokenized statement
			TokenizedStatement stmt = new TokenizedStatement();
	
			// create an update statement			
			stmt.addStatementSection("UPDATE ");
			stmt.addStatementSection(getSchema() + "." + updateRow.getTableName()); 			
			stmt.addStatementSection(" SET ");
						
			int count = 0;
			
			Iterator colIter = updateRow.columns();
			while (colIter.hasNext()) {
				if (count > 0) {
					stmt.addStatementSection(", ");
				}
				String colName = (String)colIter.next();
				Column col = updateRow.getColumn(colName);
	
				stmt.addStatementSection(col.getColumnName() + " = ?");					
				stmt.addToken(col.getColumnValue());	
				
				count++;
			}
			
			stmt.addStatementSection(" ");
	
			// With a null selection row, no WHERE clause is added and every row of the table is
			// updated.
			if (selectionRow != null) {
				stmt = generateWhereClause(stmt, selectionRow);
			}
			
			// start the transaction
			getConnection().beginTransaction();
			
			ps = stmt.tokenizeStatement(getConnection().prepareStatement(stmt.getStatement()));
			
			ps.executeUpdate();
			
			// commit the transaction
			getConnection().endTransaction();
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			throw new DataException("Update failed.",e);
		} finally {
			getConnection().closeConnection();
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
		}

	}

	/**
	 * Delete rows matching the selection row.
	 * 
	 * @param selectionRow
	 * @return no return value 
	 */
	@Override
	public void delete(Row selectionRow) throws DataException {
		PreparedStatement ps = null;
		
		try {
			if (selectionRow.getTableName().equalsIgnoreCase("Row.RESULTSET")) {
				throw new DataException("Cannot delete rows for a result set row.",null);
			}

			getConnection().createConnection();
			
			// create a tokenized statement
			TokenizedStatement stmt = new TokenizedStatement();

			// create a delete statement		
			stmt.addStatementSection("DELETE FROM ");
			stmt.addStatementSection(getSchema() + "." + selectionRow.getTableName() + " ");
			
			// The selection row's contents alone decide which rows are deleted.
			stmt = generateWhereClause(stmt, selectionRow);

			// start the transaction
			getConnection().beginTransaction();
			
			ps = stmt.tokenizeStatement(getConnection().prepareStatement(stmt.getStatement()));
			ps.executeUpdate();
			
			// commit the transaction
			getConnection().endTransaction();
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			throw new DataException("Delete failed.",e);
		} finally {
			getConnection().closeConnection();
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
		}

	}
}
