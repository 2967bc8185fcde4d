/*
 * Describes a data source member: its query and its buffers, each by name and as info.
 */
package com.daltelin.core.metadata;

public interface IDataSourceInfo extends IMemberInfo {

    public String getQueryName();
    
    public IQueryInfo getQuery();
    
    public String[] getBufferNames();
    
    public IBufferInfo [] getBuffers();
}
