package com.daltelin.core.ooabl.model;

/**
 * Binary type information within an assembly or a procedure library. For
 * example, this interface represents a class in C# or Java, and an interface or
 * class within a Progress procedure library. Procedure type info has similar
 * information as class information.
 * 
 */
public interface ITypeInfo extends IElementInfo
{
    /** Indicates a class type */
    public static final int TYPE_CLASS = 0x1;

    /**
     * Represents an interface type
     */
    public static final int TYPE_INTERFACE = 0x2;

    /**
     * For types that have a base type, returns the base type. For
     * interfaces, this returns null. If superclasses are not available (such as
     * a procedure library), null is returned. This might not have to be an
     * actual class. Be sure to check that the result is a class via
     * {@link #isClass()} before using the result as a class.
     * 
     * @return the base type
     */
    public ITypeInfo getBaseType();

    /**
     * Returns the interface types that are implemented by
     * this type including inherited and directly implemented interface. If the
     * type does not implement or inherit any interfaces, an empty array is
     * returned.
     * 
     * @return the interfaces
     */
    public ITypeInfo[] getInterfaces();

    /**
     * Gets the constructors defined for this type.
     * 
     * @return the constructors, empty array if no constructors
     */
    public IMethodInfo[] getConstructors();

    /**
     * Gets the public members of this type including inherited and interface
     * members.
     * 
     * @return the members, empty array if no members
     */
    public IMemberInfo[] getMembers();

    /**
     * Gets all the members defined and inherited by this type.
     * 
     * @param includePrivate
     *            True to include private or protected members, false to return
     *            only public members.
     * @return the members, empty array if no members
     */
    public IMemberInfo[] getMembers(boolean includePrivate);

    /**
     * Gets the package name for this type, or null if no package.
     * 
     * @return the package name, null if no package
     */
    public String getPackageName();

    /**
     * Gets the short name of this type. This is the name with the .NET namespace
     * or Java package and/or enclosing type names removed (if present). For
     * internal classes or types nested within a namespace and possibly other
     * types, the short name includes all nesting and is separated by
     * backward-slash (\) symbols. For example, the short name for
     * <code>System.Collection.Generic.List+Enumerator</code> is
     * <code>List\Enumerator</code>.
     * 
     * @return the short name
     */
    public String getShortName();

    /**
     * Gets the name to display.  This is the full name with a few exceptions:
     * 
     * - JSON - Progress.Json.ObjectModel.JsonArray will be JsonArray instead of Progress.Json.ObjectModel.JsonArray
     * 
     * @return the full name, or the display name
     */
    public String getDisplayName();

    /**
     * Gets the short name to display.  This is the short name with a few exceptions:
     * 
     * - JSON - JsonArray will be JsonArray instead of Array
     * 
     * @return the short name
     */
    public String getShortDisplayName();

    /**
     * Indicates if this type is a class (not just a reference type,
     * unfortunately). Since procedure libraries typically do not have
     * superclass and implemented interface information, this method may return
     * unexpected results (it may not return false for the interface type).
     * 
     * @return True if this is a class, false if not.
     */
    public boolean isClass();

    /**
     * @return Whether this type is abstract
     */
    public boolean isAbstract();

    /**
     * @return Whether this type is final
     */
    public boolean isFinal();

    /**
     * Indicates if this type is an interface (not just a reference type,
     * unfortunately). Since procedure libraries typically do not have
     * superclass and implemented interface information, this method may return
     * unexpected results (it may not return false for a class).
     * 
     * @return True if this is a interface, false if not.
     */
    public boolean isInterface();

    /**
     * @return Whether this type is static or a .NET Module
     */
    public boolean isStatic();

    /**
     * @return Whether this type is browsable
     */
    public boolean isBrowsable();

    /**
     * Detects if this type represents a generic type instance (has names like List[CustomerData.Customer])
     * 
     * @return true if generic, false if not
     */
    public boolean isGeneric();

    /**
     * Determines if this class was created by promoting another class. This can be true if there is a DATASET
     * (DataSourceType) that is AVM edition which is promoted by a ProDataSet.
     */
    public boolean isConstructedType();

    /**
     * Gets the name of the base type of this type.
     * <p>
     * <b>NOTE:</b> Use should be limited to .p files
     * 
     * @return the base type, null if none
     */
    public String getBaseTypeName();

    /**
     * Gets the interface names that this type implements or null if none.
     * <p>
     * <b>NOTE:</b> Use should be limited to .p files
     * 
     * @return the interfaces names, null if none
     */
    public String[] getInterfaceNames();

    /**
     * Determines this type's location.
     * 
     * @return the type's r-file path
     */
    public String getRfilePath();

    /**
     * Gets the type parameter listing
     * 
     * @return The parameter list, [ Acme.Bo.Customer[ALWAYS]]
     */
    public String[] getGenericArguments();

}
