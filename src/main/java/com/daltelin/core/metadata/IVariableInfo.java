/*
 * Extends member info with a like reference, data type, extent, and no-undo and shared flags.
 */
package com.daltelin.core.metadata;

public interface IVariableInfo extends IMemberInfo {
    
    public String getLike();
    
    public IDataType getDataType();
    
    public int getExtent();
    
    public boolean isNoUndo();
    
    public boolean isNewShared();
    
    public boolean isShared();
}
