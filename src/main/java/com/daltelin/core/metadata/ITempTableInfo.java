/*
 * Extends table info with before and like tables, each by name and as table info.
 */
package com.daltelin.core.metadata;

public interface ITempTableInfo extends ITableInfo {

    public String getBeforeTableName();
    
    public ITableInfo getBeforeTable();

    public String getLikeTableName();
    
    public ITableInfo getLikeTable();
}
