/*
 * Extends variable info with override and indexed flags plus separate read and write access.
 */
package com.daltelin.core.metadata;

public interface IPropertyInfo extends IVariableInfo {

    boolean isOverride();
    
    boolean isIndexed();
    
    boolean canRead();

    boolean canWrite();
    
    AccessMode getReadAccessMode();

    AccessMode getWriteAccessMode();
}
