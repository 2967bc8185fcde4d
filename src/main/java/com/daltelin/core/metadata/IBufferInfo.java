/*
 * Describes a buffer member, naming its table and giving the table info.
 */
package com.daltelin.core.metadata;

public interface IBufferInfo extends IMemberInfo {
    
    public String getTableName();
    
    public ITableInfo getTable();

}
