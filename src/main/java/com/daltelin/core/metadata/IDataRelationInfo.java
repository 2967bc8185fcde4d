/*
 * Describes a relation between a parent and a child buffer, with its field pairs and whether it is
 * recursive.
 */
package com.daltelin.core.metadata;

public interface IDataRelationInfo extends ICodeElementInfo {
    
    public String getName();
    
    public String getChildBufferName();
    
    public String getParentBufferName();
    
    public IFieldPairInfo[] getFieldPairs();

    public boolean isRecursive();
}
