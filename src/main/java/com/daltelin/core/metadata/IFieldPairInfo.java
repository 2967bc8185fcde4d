/*
 * Pairs a parent column with a child column, each available by name or as column info.
 */
package com.daltelin.core.metadata;

public interface IFieldPairInfo extends ICodeElementInfo {
    
    public IColumnInfo getParentField();
    
    public String getParentFieldName();
    
    public IColumnInfo getChildField();
    
    public String getChildFieldName();

}
