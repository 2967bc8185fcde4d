package com.daltelin.core.metadata;

/**
 * Scope and policy come from the nested enums, so an annotation has exactly one of each.
 */
public interface IAnnotationInfo extends ICodeElementInfo {
    
    /** 
     * Annotation when the annotation is applicable. 
     */
    public static enum AnnotationPolicy { COMPILE, RUN };
    
    /** 
     * Annotation Scope of this annotation. 
     */
    public static enum AnnotationScope { UNIT, FILE, STATEMENT };
    
    
    /**
     * The name of this annotation.
     */
    public String getName();
    
    /**
     * The properties of this annotation.
     */
    IAnnotationAttributeInfo[] getProperties();
    
    /** 
     * The annotation scope value of this annotation. 
     */
    public AnnotationScope getScope();
    
    /**
     * The annotation policy of this annotation.
     */
    public AnnotationPolicy getPolicy();
    
}
