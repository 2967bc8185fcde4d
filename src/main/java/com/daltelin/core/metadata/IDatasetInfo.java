/*
 * Describes a dataset member by its buffers and data relations.
 */
package com.daltelin.core.metadata;

public interface IDatasetInfo extends IMemberInfo {

    public String [] getBufferNames();
    
    public IBufferInfo[] getBuffers();
    
    public IDataRelationInfo[] getRelations();
}
