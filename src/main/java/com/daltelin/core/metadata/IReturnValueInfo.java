/*
 * Describes a return value by data type, extent and parameterized-type flag.
 */
package com.daltelin.core.metadata;

public interface IReturnValueInfo extends ICodeElementInfo{

    public IDataType getDataType();
    
    public int getExtent();
    
    public boolean isParameterizedType();
}
