/*
 * Common member info: final, static, abstract and global flags, access mode, name and annotations.
 */
package com.daltelin.core.metadata;

public interface IMemberInfo extends ICodeElementInfo {
    
    boolean isFinal();

    boolean isStatic();

    boolean isAbstract();

    AccessMode getAccessMode();

    String getName();
    
    boolean isGlobal();
    
    IAnnotationInfo[] getAnnotations();

}
