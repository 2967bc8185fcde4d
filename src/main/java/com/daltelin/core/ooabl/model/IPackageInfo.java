package com.daltelin.core.ooabl.model;

/**
 * Contains class metadata within namespaces (C#) or packages (Java). Represents
 * a package in Java and a namespace in C#.
 * 
 */
public interface IPackageInfo extends IElementInfo
{

    /**
     * Get the types in this package.
     * 
     * @return the types in this package, an empty array if no types
     */
    public ITypeInfo[] getTypes();

}
