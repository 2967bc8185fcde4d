package com.daltelin.core.metadata;

/**
 * One name and value pair returned by IAnnotationInfo.getProperties.
 */
public interface IAnnotationAttributeInfo extends ICodeElementInfo {
    
    /**
     * Name of this property.
     */
    public String getName();

    /**
     * Value of this property.
     */
    public String getValue();

}
