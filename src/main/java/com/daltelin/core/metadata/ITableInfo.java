/*
 * Describes a table member by its indexes and columns, with their counts.
 */
package com.daltelin.core.metadata;

public interface ITableInfo extends IMemberInfo {
    
    public IIndexInfo[] getIndexes();
    
    public IColumnInfo[] getColumns();
    
    public int getColumnCount();
    
    public int getIndexCount();
}
