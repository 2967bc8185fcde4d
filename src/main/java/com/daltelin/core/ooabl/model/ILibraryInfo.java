package com.daltelin.core.ooabl.model;

/**
 * A container of types. Includes procedure and class types, inheritance
 * metadata, and other details. Libraries contain types within and/or a set of
 * packages.
 * 
 */
public interface ILibraryInfo extends IElementInfo
{

    /**
     * Library type enumeration
     */
    public static enum Type
    {
        /** A built-in library for ABL types */
        BUILTIN,
        /** A .NET assembly or Java jar library. */
        ASSEMBLY,
        /** A procedure library */
        PROCEDURE_LIBRARY,
        /** A directory path */
        PATH_ENTRY,
        /**
         * A dynamically-generated library
         */
        DYNAMIC
    }

    /**
     * Gets the library type. The type is dependent upon a number of factors,
     * such as the actual library file and/or how the library is used in
     * CodeModeler. In particular, the actual library type may not effect the
     * library type returned by this method. Essentially, this method returns
     * the category of library for a library that is used in CodeModeler.
     * 
     * @return The library category
     */
    public Type getLibraryType();

    /**
     * @return The packages in this library
     */
    public IPackageInfo[] getPackages();

    /**
     * @return The types within this library that are not within a package
     */
    public ITypeInfo[] getTypes();

    /**
     * This method returns all types in this library, regardless of package
     * location. Types that are returned from this method may be within packages
     * or in unpackaged in this library. This method may be relatively
     * appropriate for getting the types in a library if using the library for
     * typeof() and cast() operations, especially for types in packages because
     * this method can return multiple types that have the same name, but in
     * different packages. For example,
     * 
     * <pre>
     * 
     *      p.Customer
     *      q.Customer
     *      r.Customer
     *      
     * </pre>
     * 
     * @param fullOrShortName
     * @return types The types in this library.
     */
    public ITypeInfo[] getTypes(String fullOrShortName);

    /**
     * Whether this library is builtin.
     * 
     * @return true if this is a builtin library. false if not.
     */
    public boolean isBuiltIn();

    /**
     * Whether this library is an assembly or equivalent container such as a Jar.
     * 
     * @return Whether this library is an assembly
     */
    public boolean isAssembly();

    /**
     * Whether this library represents a path entry.
     * 
     * @return Whether this library represents a path entry
     */
    public boolean isPath();

    /**
     * Whether this library is a procedure library.
     * 
     * @return Whether this library is a procedure library
     */
    public boolean isProcedureLibrary();

    /**
     * Whether this library is a Progress-provided library. This library is a
     * built-in library or a library that is packaged with the Progress tools
     * install.
     * 
     * @return Whether this library is a Progress-provided library.
     */
    public boolean isProgressProvidedLibrary();

    /**
     * @return The full path name of this library, or null if not available.
     */
    public String getFullPathName();

    /**
     * Checks if this library is available.
     * 
     * @return Whether this library is available.
     */
    public boolean isAvailable();

}
