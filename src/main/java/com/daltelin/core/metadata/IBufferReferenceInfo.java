/*
 * References a buffer by name, listing included and excluded field names, and also gives the
 * buffer info.
 */
package com.daltelin.core.metadata;

public interface IBufferReferenceInfo extends ICodeElementInfo {
    
    public String getBufferName();
    
    public String [] getFieldNames();
    
    public String [] getExcludedFieldNames();
    
    public IBufferInfo getBuffer();

}
