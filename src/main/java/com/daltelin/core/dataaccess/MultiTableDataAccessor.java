/*
 * Turns arrays of columns, criteria, table names and sort columns into a SQL SELECT, or takes the
 * FROM part from a JoinCriteria, and returns each result row as a Row of typed Column values.
 * resolveQuery calls buildPreparedStatement, which opens the connection, builds the text and
 * prepares it, and then read, which executes and closes everything. validateQuery prepares without
 * executing, and showQueryString only builds the text. The tableList field holds the distinct
 * tables of the latest string-array build for the FROM clause.
 */
package com.daltelin.core.dataaccess;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultiTableDataAccessor extends AbstractAccessor implements IMultiEntityDataAccessor{
    /**
     * Distinct table names, each stored as both key and value so the map acts as a set; replaced
     * by buildTableList and read by generateFromClause.
     */
    private Map tableList;    
 
    /**
     * Each constructor hands its arguments unchanged to AbstractAccessor. Without a schema map,
     * read takes labels from the JDBC metadata, and without a converter, values stay as the driver
     * returned them.
     */
    public MultiTableDataAccessor(IDatabaseConnector connection) {
        super(connection);
    }
    
    public MultiTableDataAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap) {
        super(connection, schemaMap);
    }
    
    public MultiTableDataAccessor(IDatabaseConnector connection, String schema) {
        super(connection, schema);
    }
    
    public MultiTableDataAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap, String schema) {
        super(connection, schemaMap, schema);
    }

    public MultiTableDataAccessor(IDatabaseConnector connection, 
            IDataTypeConverter converter) {
        super(connection, converter);
    }

    public MultiTableDataAccessor(IDatabaseConnector connection, 
            SchemaMapContainer schemaMap, IDataTypeConverter converter) {
        super(connection, schemaMap, converter);
    }

    public MultiTableDataAccessor(IDatabaseConnector connection, 
            IDataTypeConverter converter, String schema) {
        super(connection, converter, schema);
    }

    public MultiTableDataAccessor(IDatabaseConnector connection, 
            SchemaMapContainer schemaMap, IDataTypeConverter converter, String schema) {
        super(connection, schemaMap, converter, schema);
    }
    
    /**
     * Prepares, then reads. read closes the statement and connection on every path, and a failed
     * prepare has already closed the connection before its DataException reaches the caller.
     */
    public List resolveQuery(Column[] columns, Criteria[] criteria, 
            String[] tables, Column[] sortColumns) throws DataException {
        return read(buildPreparedStatement(columns, criteria, tables, sortColumns));
    }

    /**
     * True only if the statement builds and prepares; it is never executed, and any exception
     * gives false. The connection is closed here only when a statement exists, because a failed
     * prepare has already closed it.
     */
    public boolean validateQuery(Column[] columns, Criteria[] criteria,
            String[] tables, Column[] sortColumns) {
        PreparedStatement ps = null;
        boolean result = false;
        try {
            ps = buildPreparedStatement(columns, criteria, tables, sortColumns);
            if (ps != null) {
               result = true;
            }
        } catch (Exception e) {
        } finally {
            if (ps != null) {
                try { ps.close(); } catch (Exception e) {}
                try { getConnection().closeConnection(); } catch (Exception e) {}
            }
        }
        return result;
    }
    
    /**
     * Returns only the SQL text without opening a connection, though tableList is still rebuilt as
     * a side effect.
     */
    public String showQueryString(Column[] columns, Criteria[] criteria, 
            String[] tables, Column[] sortColumns) {
        return getSelectStatementString(columns, criteria, tables, sortColumns);
    }

    /**
     * Collects every table the query refers to, collapsing duplicates: columns on ORDERS and
     * CUSTOMER plus a criterion on ORDERS leave two entries. Null table names are skipped
     * everywhere except the right-operand case.
     */
    private void buildTableList(Column[] columns, Criteria[] criteria, 
            String[] tables, Column[] sortColumns) {
        // A fresh map on each call keeps tables from an earlier query out of this FROM clause.
        tableList = new HashMap();
        if (columns != null && columns.length > 0) {
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].getTableName() != null) {
                    tableList.put(columns[i].getTableName(), columns[i].getTableName());
                }
            }
        }
        if (criteria != null && criteria.length > 0) {
            for (int i = 0; i < criteria.length; i++) {
                if (criteria[i].getLeftOperand().getTableName() != null) {
                    tableList.put(criteria[i].getLeftOperand().getTableName(), 
                            criteria[i].getLeftOperand().getTableName());
                }
                // Only right operands whose type code is 1 add a table: a Column operand adds its
                // own table name, and any other object adds its string form.
                if (criteria[i].getRightOperandType() == 1) {
                    if (criteria[i].getRightOperand() instanceof Column) {
                        tableList.put(((Column)
                                criteria[i].getRightOperand()).getTableName(), 
                                ((Column)
                                criteria[i].getRightOperand()).getTableName());
                    } else {
                        tableList.put(criteria[i].getRightOperand().toString(), 
                                criteria[i].getRightOperand().toString());
                    }
                }
            }
        }
        if (tables != null && tables.length > 0) {
            for (int i = 0; i < tables.length; i++) {
                if (tables[i] != null) {
                    tableList.put(tables[i], tables[i]);
                }
            }
        }
        if (sortColumns != null && sortColumns.length > 0) {
            for (int i = 0; i < sortColumns.length; i++) {
                if (sortColumns[i].getTableName() != null) {
                    tableList.put(
                            sortColumns[i].getTableName(), 
                            sortColumns[i].getTableName()
                            );
                }
            }
        }
    }

    private String getSelectStatementString(Column[] columns, 
            Criteria[] criteria, String[] tables, Column[] sortColumns) {
        TokenizedStatement stmt = buildSelectStatement(columns, criteria, tables, sortColumns); 
        return stmt.getStatement();
    }

    /**
     * Join variant; the FROM text comes from the JoinCriteria, so tableList is left untouched.
     */
    private String getSelectStatementString(Column[] columns, 
            Criteria[] criteria, JoinCriteria joinCriteria, Column[] sortColumns) {
        TokenizedStatement stmt = null;
        stmt = buildSelectStatement(columns, criteria, joinCriteria, sortColumns);
        return stmt.getStatement();
    }

    /**
     * Opens the connection first, since preparing needs it, and returns what tokenizeStatement
     * gives back for the prepared statement. On success the caller must close the statement and
     * connection. On failure the connection is closed here, and any other exception is wrapped as
     * a DataException.
     */
    private PreparedStatement buildPreparedStatement(Column[] columns, 
            Criteria[] criteria, String[] tables, Column[] sortColumns) 
        throws DataException {
        try {      
            getConnection().createConnection();
            TokenizedStatement stmt = buildSelectStatement(columns, criteria, tables, sortColumns);
            return stmt.tokenizeStatement(
                    getConnection().prepareStatement(stmt.getStatement())); 
        } catch (DataException e) {
            getConnection().closeConnection();
            throw e;
        } catch (Exception e) {
            getConnection().closeConnection();
            throw new DataException("Read failed.", e);
        }
    }
    
    private PreparedStatement buildPreparedStatement(Column[] columns, 
            Criteria[] criteria, JoinCriteria joinCriteria, 
            Column[] sortColumns) throws DataException {
        try {
            getConnection().createConnection();
            TokenizedStatement stmt = null;
            PreparedStatement ps = null;
            stmt = buildSelectStatement(columns, criteria, joinCriteria, sortColumns);
            ps = getConnection().prepareStatement(stmt.getStatement());     
            return stmt.tokenizeStatement(ps);    
        } catch (DataException e) {
            getConnection().closeConnection();
            throw e;
        } catch (Exception e) {
            getConnection().closeConnection();
            throw new DataException("Read failed.", e);
        }
    }   
    
    /**
     * Appends sections in query order, each padded with spaces so adjacent sections don't run
     * together. generateWhereClause returns the statement it extends, hence the reassignment.
     */
    private TokenizedStatement buildSelectStatement(Column[] columns, 
            Criteria[] criteria, String[] tables, Column[] sortColumns) {
        //generate "SELECT columns "
        TokenizedStatement stmt = new TokenizedStatement(getConverter());
        stmt.addStatementSection("SELECT ");
        stmt.addStatementSection(
                generateFieldList(columns) + " "
                );
        //generate "FROM tables "
        buildTableList(columns, criteria, tables, sortColumns);
        // generateFromClause reads tableList, so buildTableList must run just before it for the
        // current arguments.
        stmt.addStatementSection(
                generateFromClause(tableList) + " "
                );
        //generate "WHERE conditions"
        stmt = generateWhereClause(stmt, criteria);
        //generate "ORDER BY columns "
        stmt.addStatementSection(
                " " + generateOrderByClause(sortColumns) + " "
                );
        return stmt;
    }

    /**
     * Tables come only from joinCriteria.toString(), so a table named by a column or criterion but
     * absent from the join is not added to FROM.
     */
    private TokenizedStatement buildSelectStatement(Column[] columns, 
            Criteria[] criteria, JoinCriteria joinCriteria, Column[] sortColumns) {
        //generate "SELECT columns "
        TokenizedStatement stmt = new TokenizedStatement(getConverter());
        stmt.addStatementSection("SELECT ");
        stmt.addStatementSection(
                generateFieldList(columns) + " "
                );
        //generate "FROM (table list) "
        stmt.addStatementSection("FROM " + joinCriteria.toString() + " ");
        //generate "WHERE conditions"
        stmt = generateWhereClause(stmt, criteria);
        //generate "ORDER BY columns "
        stmt.addStatementSection(
                " " + generateOrderByClause(sortColumns) + " "
                );
        return stmt;
    }

    /**
     * Returns an empty list when the query yields no rows. Each column gets a Column, a value read
     * by a getter chosen by JDBC type, null for SQL NULL, an object-ID wrapper where the name ends
     * in an ID segment, and then any converter result.
     */
    private List read(PreparedStatement ps) throws DataException {
        List rows = new LinkedList();
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            int columnCount = rsmd.getColumnCount();
            while (rs.next()) {
                // Query rows are not tied to one table, so each row and column uses Row.RESULTSET,
                // and the schema-map lookup searches under that name.
                String tableName = Row.RESULTSET;
                Row row = new Row(tableName);
                row.setDBRow(true);
                for (int i = 1; i <= columnCount; i++) {
                    Column col = null;
                    // A SchemaMapDataException from the lookup, such as
                    // RowMapNotFoundDataException, leaves col null, so the fallback below uses the
                    // driver's label.
                    if (getSchemaMap() != null) {
                        try {
                            ColumnMap cm = getSchemaMap().getColumnMapByDataSource(
                                    getSchema(), tableName, rsmd.getColumnName(i));
                            // The last argument is true only when the driver reports
                            // columnNoNulls; nullable and unknown both give false.
                            col = new Column(
                                    tableName, 
                                    rsmd.getColumnName(i), 
                                    rsmd.getColumnType(i), 
                                    cm.getLabel(), 
                                    (rsmd.isNullable(i) == ResultSetMetaData.columnNoNulls));
                        } catch (SchemaMapDataException e) {
                            //Ignore; handled below
                        }
                    } 
                    if (col == null) {
                        col = new Column(
                                tableName, 
                                rsmd.getColumnName(i), 
                                rsmd.getColumnType(i), 
                                rsmd.getColumnLabel(i), 
                                (rsmd.isNullable(i) == ResultSetMetaData.columnNoNulls));
                    }
                    // Only six types are read. Any other, for example DATE, throws and aborts the
                    // whole read, while the finally block still closes everything.
                    switch (rsmd.getColumnType(i)) { 
                        // getBoolean and getInt give false and 0 for SQL NULL; the wasNull check
                        // below turns those back into null.
                        case Types.BIT: col.setColumnValue(new Boolean(rs.getBoolean(i)));
                        break;
                        case Types.DECIMAL: 
                        case Types.NUMERIC: col.setColumnValue(rs.getBigDecimal(i));
                        break;
                        case Types.TIMESTAMP: col.setColumnValue(rs.getTimestamp(i));
                        break;
                        case Types.INTEGER: col.setColumnValue(new Integer(rs.getInt(i)));
                        break;
                        case Types.VARCHAR: col.setColumnValue(rs.getString(i));
                        break;
                        default: throw new DataException(
                                "Unsupported data type: " + rsmd.getColumnType(i));
                    }
                    // wasNull refers to the getter just called for this column, so it must follow
                    // the switch directly.
                    if (rs.wasNull()) {
                        col.setColumnValue(null);
                    }
                    // ORDER_ID splits into ORDER and ID, so its BigDecimal is wrapped. A column
                    // named ID has no underscore, and CUSTOMER_ID_OLD ends in OLD, so both keep
                    // their BigDecimal.
                    if (col.getDataType() == Types.NUMERIC || col.getDataType() == Types.DECIMAL) {
                        if (col.getColumnName().indexOf("_") != -1) {
                            String[] tmp = col.getColumnName().split("_");
                            if (tmp[tmp.length-1].equalsIgnoreCase("ID")) {
                                IObjectID obj = new DecimalObjectID((BigDecimal)col.getColumnValue());
                                col.setColumnValue(obj);
                            }
                        }       
                    }      
                    // Runs after the ID wrapping, so the converter sees the wrapped value. It
                    // applies at most once, for the first listed type equal to the column's type.
                    if (getConverter() != null) {
                        int[] supportedTypes = getConverter().typesDataSourceToJava();
                        for (int j = 0; j < supportedTypes.length; j++) {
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
            return rows;
        } catch (DataException e) {
            throw e;
        } catch (Exception e) {
            throw new DataException("Read failed.", e);
        } finally {
            // Close failures are ignored so that closeConnection still runs and releases the
            // connection opened by buildPreparedStatement.
            try {
                if (rs != null) { rs.close(); }
                if (ps != null) { ps.close(); }
            } catch (Exception e) {}
            getConnection().closeConnection();
        }
    }
    
    public List resolveQuery(Column[] columns, Criteria[] criteria, 
                JoinCriteria joinCriteria, Column[] sortColumns) 
            throws DataException {
        return read(buildPreparedStatement(columns, criteria, joinCriteria, sortColumns));
    }    
    
    /**
     * Join variant of validateQuery: true only if the statement prepares, and the connection is
     * closed here only when one was produced.
     */
    public boolean validateQuery(Column[] columns, Criteria[] criteria, 
            JoinCriteria joinCriteria, Column[] sortColumns) {
        PreparedStatement ps = null;
        boolean result = false;
        try {
            ps = buildPreparedStatement(columns, criteria, joinCriteria, sortColumns);
            if (ps != null) {
               result = true;
            }
        } catch (Exception e) {
        } finally {
            if (ps != null) {
                try { ps.close(); } catch (Exception e) {}
                try { getConnection().closeConnection(); } catch (Exception e) {}
            }
        }
        return result;
    }
    
    /**
     * Returns the join-based SQL text without opening a connection or touching tableList.
     */
    public String showQueryString(Column[] columns, Criteria[] criteria, 
            JoinCriteria joinCriteria, Column[] sortColumns) {
        return getSelectStatementString(columns, criteria, joinCriteria, sortColumns);
    }   
}
