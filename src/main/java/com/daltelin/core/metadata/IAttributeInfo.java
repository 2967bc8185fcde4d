/*
 * Describes an attribute by name, data type and read-only status.
 */
package com.daltelin.core.metadata;

public interface IAttributeInfo extends ICodeElementInfo {
    
    public String getAttributeName();
    
    public IDataType getDataType();
    
    boolean isReadOnly();
}
