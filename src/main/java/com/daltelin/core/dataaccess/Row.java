/*
 * Holds one record as Column objects in a map keyed by qualified column name, upper-cased unless
 * the row is case sensitive, and each lookup normalizes the requested name the same way. Lookups
 * try the name as given, then prefixed with the table name, so callers may pass either form.
 * Adding a column whose key already exists replaces the earlier one.
 */
package com.daltelin.core.dataaccess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Row {
    /**
     * Table name for rows not tied to a single table; the no-argument constructor and query
     * results use it.
     */
    public static final String RESULTSET = "Row.RESULTSET";
    
    private final String tableName;
    private Map contents = new HashMap();
    private boolean caseSensitive = false;
    /**
     * Set by read for rows built from a query result; new rows start false.
     */
    private boolean dbRow = false;
        
    public Row() {
        tableName = RESULTSET;
        caseSensitive = false;
    }
    
    public Row(String tableName) {
        this.tableName = tableName;
        this.caseSensitive = false;
    }
    
    public Row(String tableName, boolean caseSensitive) {
        this.tableName = tableName;
        this.caseSensitive = caseSensitive;
    }
    
    /**
     * Wraps the value in a new Column carrying this row's table name before storing it.
     */
    public void addColumn(String column, int dataType, Object columnValue) {
        Column col = new Column(this.tableName, column, dataType, columnValue);
        if (!caseSensitive) {
            contents.put(col.getQualifiedColumnName().toUpperCase(), col);
        } else {
            contents.put(col.getQualifiedColumnName(), col );
        }
    }
    
    public void addColumn(Column column) {
        if (!this.caseSensitive) {
            contents.put(column.getQualifiedColumnName().toUpperCase(), column);
        } else {
            contents.put(column.getQualifiedColumnName(), column);
        }
    }
    
    /**
     * Iterates the stored keys in no fixed order; these are qualified, possibly upper-cased names,
     * not Column objects.
     */
    public Iterator columns() {
        return contents.keySet().iterator();
    }
    
    /**
     * If the key is stored as ORDERS.TOTAL, a request for total misses on TOTAL, then matches once
     * getQualifiedColumnName adds ORDERS. A name found in neither form throws.
     */
    public Object getColumnValue(String column) throws ColumnNotFoundDataException {
        String columnName = null; 
        
        if (!this.caseSensitive) {
            columnName = column.toUpperCase();
        } else {
            columnName = column;
        }
        
        if (contents.containsKey(columnName)) {
            return ((Column) contents.get(columnName)).getColumnValue();
        } else {
            String qual = getQualifiedColumnName(columnName); 
            if (contents.containsKey(qual)) {
                return ((Column) contents.get(qual)).getColumnValue();
            } else {
                throw new ColumnNotFoundDataException("Column " + column + " not found in Row " + getTableName());
            }
        }
    }
    
    public Column getColumn(String column) throws ColumnNotFoundDataException {
        String columnName = null; 
        
        if (!this.caseSensitive) {
            columnName = column.toUpperCase();
        } else {
            columnName = column;
        }
        
        if (contents.containsKey(columnName)) {
            return (Column) contents.get(columnName);
        } else {
            String qual = getQualifiedColumnName(columnName); 
            if (contents.containsKey(qual)) {
                return ((Column) contents.get(qual));
            } else {
                throw new ColumnNotFoundDataException("Column " + column + " not found in Row " + getTableName());
            }
        }
    }
    
    /**
     * Uses the same two-step lookup as getColumnValue, but reports a miss by returning false
     * instead of throwing.
     */
    public boolean setColumnValue(String column, Object columnValue) {
        String columnName = null;
        
        if (!this.caseSensitive) {
            columnName = column.toUpperCase();
        } else {
            columnName = column;
        }
        
        if (contents.containsKey(columnName)) {
            ((Column) contents.get(columnName)).setColumnValue(columnValue);
            return true;
        } else {
            String qual = getQualifiedColumnName(columnName);
            if (contents.containsKey(qual)) {
                ((Column) contents.get(qual)).setColumnValue(columnValue);
                return true;
            } else {
                return false;
            }
        }
    }
    
    public String getTableName() {
        return this.tableName;
    }
    
    public boolean isCaseSensitive() {
        return this.caseSensitive;
    }
    
    /**
     * Upper-cases the table name to match the keys when case-insensitive; a null or empty table
     * name returns the column name unprefixed.
     */
    private String getQualifiedColumnName(String columnName) {
        String tbl = null;

        if (!this.caseSensitive) {
            tbl = getTableName() == null ? null : getTableName().toUpperCase();
        } else {
            tbl = getTableName();
        }
        
        if (tbl == null || tbl.equals("")) {
            return columnName;
        } else {
            return tbl + "." + columnName;
        }
    }
    
    public boolean isDBRow() {
    	return dbRow;
    }
    
    public void setDBRow(boolean dbRow) {
    	this.dbRow = dbRow;
    }
}
