/*
 * Describes a table column: name, data type, label, extent, and the column it is like.
 */
package com.daltelin.core.metadata;

public interface IColumnInfo extends ICodeElementInfo {
    
    public String getName();
    
    public IDataType getDataType();
    
    public IColumnInfo getLikeField();
    
    public String getLabel();
    
    public int getExtent();

}
