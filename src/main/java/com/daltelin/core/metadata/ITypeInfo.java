package com.daltelin.core.metadata;

/**
 * Represents an ABL type descriptor, such as a class or an interface.
 */
public interface ITypeInfo extends ICodeContainerInfo {

    /**
     * True if the element is an interface.
     */
    boolean isInterface();
    
    /**
     * True if the element is final.
     */
    boolean isFinal();
    
    /**
     * True if the element represents an abstract class.
     */
    boolean isAbstract();
    
    /**
     * True if this type is resolved. This means that all inherited 
     * classes and interfaces are resolved.
     */
    boolean isResolved();
    
    /**
     * The fully qualified package name.
     */
    String getPackageName();

    /**
     * The fully qualified package names imported by this element (class, procedure).
     */
    String[] getImportedPackages();
    
    /**
     * Superclass descriptor.
     */
    ITypeInfo getSuperClass();
    
    /**
     * Returns true if the class descends from a class with the given name.
     */
    boolean isInheritedFrom(String name);
    
    /**
     * The interfaces implemented by this container.
     */
    ITypeInfo[] getInterfaces();
    
    /**
     * Class constructors.
     */
    IMethodInfo[] getConstructors();

    /**
	 * Properties defined locally in the class.
	 */
    public IPropertyInfo[] getProperties();
    
    /**
     * Resolves the class name to a qualified name.
     */
    public ITypeInfo resolveType(String className);
    
	/**
	 * Returns the properties defined in this class and, optionally some of the properties
	 * defined in this class superclasses. See the <code>inherited</code> parameter.
	 */
    public IPropertyInfo[] getProperties(boolean inherited);

	/**
	 * Methods defined locally in this class; does not include inherited methods.
	 */
    public IMethodInfo[] getMethods();
    
	/**
	 * Returns the methods defined in this class and, optionally some of the methods
	 * defined in this class superclasses. See the <code>inherited</code> parameter.
	 */
    public IMethodInfo[] getMethods(boolean inherited);
    
	/**
	 * Returns the variables defined in this class and, optionally some of the variables
	 * defined in this class superclasses. See the <code>inherited</code> parameter.
	 */
    public IVariableInfo[] getVariables(boolean inherited);

    /**
	 * Function prototypes defined locally in the class.
	 */
    public IFunctionInfo[] getFunctionPrototypes();
    
    /**
	 * Returns the events defined in this class.
	 */
    public IEventInfo[] getEvents();
    
	/**
	 * Returns the events defined in this class and, optionally some of the events
	 * defined in this class superclasses. See the <code>inherited</code> parameter.
	 */
    public IEventInfo[] getEvents(boolean inherited);
    
    /**
     * Returns members (methods, variables and properties defined in this class). See
     * the <code>inherited</code> parameter to see if inherited methods and variables are
     * included in the returned list.
     */
    public IMemberInfo[] getAllMembers(boolean inherited);
    
    /**
	 * Returns all the variables (local, inherited and properties)
	 */
    public IVariableInfo[] getAllVariables(boolean inherited);

    /**
     * Buffers defined in the container, optionally including inherited ones.
     */
    public IBufferInfo[] getBuffers(boolean inherited);
    
    /**
     * The no-argument form comes from ICodeContainerInfo; true here asks for inherited datasets as
     * well.
     */
    public IDatasetInfo[] getDatasets(boolean inherited);
    
    public IDataSourceInfo[] getDataSources(boolean inherited);
    
    public IHandleInfo[] getHandles(boolean inherited);
    
    public IQueryInfo[] getQueries(boolean inherited);
    
    public ITempTableInfo[] getTempTables(boolean inherited);
    
    /**
	 * True if the type is browsable.
	 */
    boolean isBrowsable();

    /**
     * True if the container is generic. This means the class has one or
     * more generic arguments. 
     */
    boolean isGeneric();

    /**
     * Generic arguments for this class. Cannot be null, but is empty if this 
     * is not a generic class (see {@link #isGeneric()}.
     */
    IDataType[] getGenericArguments();
    
    /**
     * Has no comment of its own; compare it with isGeneric and getGenericArguments.
     */
    public boolean isConstructedType();
    
    /**
     * Returns the rank of the array if container is an array type. -1 if container is not an array. 
     * @return  rank of the array or -1
     */
    public int getArrayRank();
    
}
