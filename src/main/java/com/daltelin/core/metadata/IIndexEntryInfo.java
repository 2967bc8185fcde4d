/*
 * Describes one column entry in an index: column name, position and sort direction.
 */
package com.daltelin.core.metadata;

public interface IIndexEntryInfo extends ICodeElementInfo {
    
    public String getColumnName();
    
    public int getPosition();
    
    public boolean isAscending();

}
