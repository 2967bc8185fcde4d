package com.daltelin.core.ooabl.model;

/**
 * Common view of libraries, packages, types and members, which all extend it.
 * ElementInfoComparator sorts these by name.
 */
public interface IElementInfo
{

    /**
     * Gets the type of this element.
     * 
     * @return the type
     */
    public int getElementType();

    /**
     * Gets the type of this element as a string.
     * 
     * @return the element type
     */
    public String getElementTypeName();

    /**
     * Gets the name of this element.
     * 
     * @return the name
     */
    public String getName();

    /**
     * Gets the fully qualified name of this element.
     * 
     * @return the full name
     */
    public String getFullName();

    /**
     * Gets the library information for this element.
     * 
     * @return the library info
     */
    public ILibraryInfo getLibraryInfo();

    /**
     * Gets the documentation id for this element.
     * 
     * @return the documentation id
     */
    public String getDocumentationId();

}
