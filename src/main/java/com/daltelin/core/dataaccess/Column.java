/*
 * Describes one database column: its name, optional owning table, an integer data type code, a
 * display label, a mutable value, a mandatory flag and a sort direction. Criteria builds query
 * text from getQualifiedColumnName, and the entity set accessors create bare Column(name, 0)
 * instances as ordering keys, whose direction later comes out of getSortOrderModifier. Name, type,
 * table and mandatory flag are fixed at construction; only the value, label and sort direction can
 * change afterwards.
 */
package com.daltelin.core.dataaccess;

public class Column {

    private final String columnName;
    /**
     * The type code is stored as given and never checked against the value; the accessors in this
     * package pass 0.
     */
    private final int dataType;
    /**
     * Starts equal to columnName unless a constructor takes an explicit label; setColumnLabel can
     * later change it.
     */
    private String columnLabel;
    private Object columnValue;
    private final boolean isMandatory;
    /**
     * Null when built through a constructor without a table parameter, which makes
     * getQualifiedColumnName return the bare column name.
     */
    private final String tableName;

    /**
     * This value is used for ordering.
     * true = ascending order, false = descending order 
     */
    private boolean ascending = true;

    /**
     * Each constructor sets every final field; those without a label parameter copy columnName
     * into the label, those without a mandatory flag use false, and those without a value leave it
     * null. Overloads differ only in parameter order and types, so (table, column, type,
     * mandatory) and (column, type, label, mandatory) both take two strings, an int and a boolean,
     * but in different slots.
     */
    public Column(String columnName, int dataType) {
        tableName = null;
        this.columnName = columnName;
        this.dataType = dataType;
        this.columnValue = null;
        this.isMandatory = false;
        this.columnLabel = columnName;
    }

    public Column(String tableName, String columnName, int dataType) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.dataType = dataType;
        this.columnValue = null;
        this.isMandatory = false;
        this.columnLabel = columnName;
    }

    public Column(String columnName, int dataType, Object columnValue) {
        tableName = null;
        this.columnName = columnName;
        this.dataType = dataType;
        this.columnValue = columnValue;
        this.isMandatory = false;
        this.columnLabel = columnName;
    }

    public Column(String tableName, String columnName, int dataType, Object columnValue) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.dataType = dataType;
        this.columnValue = columnValue;
        this.isMandatory = false;
        this.columnLabel = columnName;
    }

    public Column(String tableName, String columnName, int dataType, boolean isMandatory) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.dataType = dataType;
        this.columnValue = null;
        this.isMandatory = isMandatory;
        this.columnLabel = columnName;
    }

    public Column(String columnName, int dataType, boolean isMandatory, Object columnValue) {
        tableName = null;
        this.columnName = columnName;
        this.dataType = dataType;
        this.columnValue = columnValue;
        this.isMandatory = isMandatory;
        this.columnLabel = columnName;
    }

    public Column(String tableName, String columnName, int dataType, boolean isMandatory, Object columnValue) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.dataType = dataType;
        this.columnValue = columnValue;
        this.isMandatory = isMandatory;
        this.columnLabel = columnName;
    }

    public Column(String columnName, int dataType, String columnLabel, boolean isMandatory) {
        tableName = null;
        this.columnName = columnName;
        this.dataType = dataType;
        this.columnValue = null;
        this.isMandatory = isMandatory;
        this.columnLabel = columnLabel;
    }

    public Column(String tableName, String columnName, int dataType, String columnLabel, boolean isMandatory) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.dataType = dataType;
        this.columnValue = null;
        this.isMandatory = isMandatory;
        this.columnLabel = columnLabel;
    }

    public Column(String columnName, int dataType, String columnLabel, boolean isMandatory, Object columnValue) {
        tableName = null;
        this.columnName = columnName;
        this.dataType = dataType;
        this.columnValue = columnValue;
        this.isMandatory = isMandatory;
        this.columnLabel = columnLabel;
    }

    public Column(String tableName, String columnName, int dataType, String columnLabel, boolean isMandatory, Object columnValue) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.dataType = dataType;
        this.columnValue = columnValue;
        this.isMandatory = isMandatory;
        this.columnLabel = columnLabel;
    }

    public Object getColumnValue() {
        return columnValue;
    }

    /**
     * Replaces the value without any check against dataType, so any object or null is accepted.
     */
    public void setColumnValue(Object columnValue) {
        this.columnValue = columnValue;
    }

    public int getDataType() {
        return dataType;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Return the fully qualified column name, in the form TABLE_NAME.COLUMN_NAME
     * 
     * @return String fully qualified column name
     */
    public String getQualifiedColumnName() {
        // An empty table name is treated like null. For table EMP and column NAME the result is
        // EMP.NAME; with no table it is just NAME.
        if (tableName != null && !"".equals(tableName)) {
            return tableName + "." + columnName;
        } else {
            return columnName;
        }
    }

    public String getColumnLabel() {
        return columnLabel;
    }

    public void setColumnLabel(String columnLabel) {
        this.columnLabel = columnLabel;
    }

    /**
     * Return whether this column is sorted in ascending order.
     * The value is used to force descending order.
     * 
     * @return <code>true</code> or <code>false</code>
     */
    public boolean isAscending() {
        return ascending;
    }

    /**
     * Set whether this column is sorted in ascending order.
     * The value is used to force descending order.
     * 
     * @param ascending
     *            <code>true</code> (ascending) or <code>false</code> (descending)
     */
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * @return Returns the sort order to be used for query.
     *  Valid values are <code>ASC</code> for ascending and <code>DESC</code> for descending order.
     */
    public String getSortOrderModifier() {
        // Since ascending starts true, a column yields ASC unless setAscending(false) was called,
        // in which case it yields DESC.
        if (this.ascending) {
            return "ASC";
        } else {
            return "DESC";
        }
    }
}
