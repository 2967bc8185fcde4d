package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataSourceInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.IHandleInfo;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a type (class or interface) in repository. It can contain one or more members: constructors, methods, function prototypes,
 * properties, events and variables.
 * 
 */
public class TypeInfo extends CodeContainerInfo implements ITypeInfo
{
    /** As per serializable interface */
    private static final long    serialVersionUID   = 1L;

    /** Is the TypeInfo interface */
    private boolean              isInterface        = false;

    /** Is the TypeInfo final */
    private boolean              isFinal;

    /** Is the TypeInfo abstract */
    private boolean              isAbstract;

    /** Is the TypeInfo generic */
    private boolean              isGeneric;

    /** Name of the super class */
    private String               superClassName;

    /** Represents all interfaces. implemented by the type*/
    private String[]             interfaceNames;

    /** This array of IMethodInfo objects contains all the constructors of the Type */
    private IMethodInfo[]        constructors       = null;

    /** This array of IMethodInfo objects contains all the methods of the Type */
    private IMethodInfo[]        methods            = null;

    /** This array of IFunctionInfo contains the Function declaration */
    private IFunctionInfo[]      functionInfos      = null;

    /** This array of ITypeInfo objects contains the interfaces implemented by the type */
    private ITypeInfo[]          interfaceTypeInfo  = null;

    /** This array represents the property Attribute of the Type */
    private IPropertyInfo[]      propertyInfos      = null;

    /**
     * The super class Type information of the Type
     */
    private transient ITypeInfo  superClassTypeInfo = null;

    /** Represents the Resolved Status */
    private boolean              isResolved;

    /** This array represent all Variable information of the Type */
    private IVariableInfo[]      variableInfos      = null;

    /** Packages imported by the Type */
    private String[]             importedPackages   = null;

    /** This array of IEventInfo objects contains all the events of the Type */
    private IEventInfo[]         events             = null;

    /** Generic argumnets in case type is generic type */
    private IDataType[]          genericArguments;

    /** Array dimensions of type, 0 means not Array */
    private int                  arrayRank;

    /**
     * Set the isClass for the Type.
     * 
     * @param isClass
     */
    public void setClass(boolean isClass)
    {
        // The isClass field is inherited; this setter only assigns it.
        this.isClass = isClass;
    }

    /**
     * Set the isInterface plag.
     * 
     * @param isInterface
     */
    public void setInterface(boolean isInterface)
    {
        this.isInterface = isInterface;
    }

    /**
     * Set the set the Final for the type.
     * 
     * @param isFinal
     */
    public void setFinal(boolean isFinal)
    {
        this.isFinal = isFinal;
    }

    /**
     * Set BAse Class for the Type.
     * 
     * @param baseType
     */
    public void setSuperClassName(String baseType)
    {
        this.superClassName = baseType;
    }

    /**
     * Set all the interface implmented by the Class.
     * 
     * @param interfaceNames
     */
    public void setInterfaceNames(String[] interfaceNames)
    {
        // Like every array setter in this class, null or empty input keeps the previous value, so
        // an array cannot be cleared once it is set.
        if (interfaceNames != null && interfaceNames.length > 0)
        {
            this.interfaceNames = CorePdtUtil.cloneArray(interfaceNames);
        }
    }

    /**
     * Sets the constructors of the Type.
     * 
     * @param constructors
     */
    public void setConstructors(IMethodInfo[] constructors)
    {
        // An empty array leaves constructors null, so getConstructors still supplies the implicit
        // constructor.
        if (constructors != null && constructors.length > 0)
        {
            this.constructors = CorePdtUtil.cloneArray(constructors);
        }
    }

    /**
     * Sets the methods of the Type.
     * 
     * @param methods
     */
    public void setMethods(IMethodInfo[] methods)
    {
        if (methods != null && methods.length > 0)
        {
            this.methods = CorePdtUtil.cloneArray(methods);
        }
    }

    /**
     * Set generic arguments for generic type
     * 
     * @param genericArguments
     *            Generic arguments
     */
    public void setGenericArguments(IDataType[] genericArguments)
    {
        if (genericArguments != null && genericArguments.length > 0)
        {
            this.genericArguments = CorePdtUtil.cloneArray(genericArguments);
        }
    }

    /**
     * This needs to be populated for the class.
     * 
     * @param name
     *            Class Name.
     */
    public void setClassName(String name)
    {
        // The stored name is fully qualified. getName and getPackageName split it at the last dot.
        this.name = name;
    }

    /**
     * This needs to be populated for the FunctionInfo.
     * 
     * @param functionInfos
     *            functionInfos
     */
    public void setFunctionInfos(IFunctionInfo[] functionInfos)
    {
        if (functionInfos != null && functionInfos.length > 0)
        {
            this.functionInfos = CorePdtUtil.cloneArray(functionInfos);
        }
    }

    /**
     * This needs to be populated for interface information of the Type.
     * 
     * @param interfaceTypeInfo
     *            interfaceTypeInfo
     */
    public void setInterfaceTypeInfo(ITypeInfo[] interfaceTypeInfo)
    {
        if (interfaceTypeInfo != null && interfaceTypeInfo.length > 0)
        {
            this.interfaceTypeInfo = CorePdtUtil.cloneArray(interfaceTypeInfo);
        }
    }

    /**
     * Set the isResolved plag.
     * 
     * @param isResolved
     */
    public void setResolved(boolean isResolved)
    {
        this.isResolved = isResolved;
    }

    /**
     * Sets the abstract flag.
     * 
     * @param isAbstract
     */
    public void setAbstract(boolean isAbstract)
    {
        this.isAbstract = isAbstract;
    }

    /**
     * Set the isGeneric flag.
     * 
     * @param isGeneric
     */
    public void setGeneric(boolean isGeneric)
    {
        this.isGeneric = isGeneric;
    }

    /**
     * Get the generic flag tells whether type in generic type or not
     * 
     * @return True if type is generic type else false if it normal type
     */
    @Override
    public boolean isGeneric()
    {
        return isGeneric;
    }

    /**
     * This needs to be populated for the PropertyInfo.
     * 
     * @param propertyInfos
     *            Property Info
     */
    public void setPropertyInfos(IPropertyInfo[] propertyInfos)
    {
        if (propertyInfos != null && propertyInfos.length > 0)
        {
            this.propertyInfos = CorePdtUtil.cloneArray(propertyInfos);
        }

    }

    /**
     * This need to be populated for the Base Type
     * 
     * @param superClassTypeInfo
     */
    public void setSuperClassTypeInfo(ITypeInfo superClassTypeInfo)
    {
        this.superClassTypeInfo = superClassTypeInfo;
    }

    /**
     * This need to be populated for the EventInfo of the Type.
     * 
     * @param events
     */
    public void setEventsInfos(IEventInfo[] events)
    {
        if (events != null && events.length > 0)
        {
            this.events = CorePdtUtil.cloneArray(events);
        }

    }

    /**
     * This need to be populated for Variable Information for the Type.
     * 
     * @param variableInfos
     */
    @Override
    public void setVariableInfos(IVariableInfo[] variableInfos)
    {
        if (variableInfos != null && variableInfos.length > 0)
        {
            this.variableInfos = CorePdtUtil.cloneArray(variableInfos);
        }
    }

    public void setImportedPackages(String[] importedPackages)
    {
        if (importedPackages != null && importedPackages.length > 0)
        {
            this.importedPackages = CorePdtUtil.cloneArray(importedPackages);
        }
    }

    /**
     * To get parent package of the Class
     * 
     * @return Package Name
     */
    @Override
    public String getPackageName()
    {
        // A null name has no package, and a name without a dot is in the empty package. For
        // example, pkg.sub.Worker gives pkg.sub, while Worker gives an empty string.
        if(name == null)
        {
            return null;
        }   
        int lastIndex = name.lastIndexOf('.');
        if (lastIndex > -1)
        {
            return name.substring(0, lastIndex);
        }
        
        return ""; //$NON-NLS-1$
    }

    /**
     * This method will return the Base Type Information.
     */
    @Override
    public ITypeInfo getSuperClass()
    {
        // The super class info is transient, so Java serialization drops it while superClassName
        // is kept. After deserialization, this returns null until it is set again.
        return superClassTypeInfo;
    }

    /**
     * This method will return whether Type is final or not.
     */
    @Override
    public boolean isFinal()
    {
        return isFinal;
    }

    /**
     * This method will return whether Type is interface or not.
     */
    @Override
    public boolean isInterface()
    {
        return isInterface;
    }

    /**
     * This method will return whether Type is Resolved or not.
     */
    @Override
    public boolean isResolved()
    {
        return isResolved;
    }

    /**
     * This method will return whether Type is abstract or not.
     */
    @Override
    public boolean isAbstract()
    {
        return isAbstract;
    }

    /**
     * Returns the simple name of the type, without the package.
     * 
     * @see com.daltelin.core.metadata.ICodeElementInfo#getName()
     */
    @Override
    public String getName()
    {
        // Returns the part after the last dot; for example, pkg.sub.Worker gives Worker, and
        // Worker stays Worker.
        int lastIndex = name.lastIndexOf('.');
        if (lastIndex > -1)
        {
            return name.substring(lastIndex + 1);
        }
        return name;
    }

    /**
     * @see com.daltelin.core.metadata.ITypeInfo#getInterfaceNames()
     */
    public String[] getInterfaceNames()
    {
        // When no names are set, a new empty array is returned on each call.
        return interfaceNames == null ? new String[0] : CorePdtUtil.cloneArray(interfaceNames);
    }

    /**
     * @see com.daltelin.core.metadata.ITypeInfo#getSuperClassName()
     */
    public String getSuperClassName()
    {
        return superClassName;
    }

    /**
     * @see com.daltelin.core.metadata.ITypeInfo#getVariables()
     */
    @Override
    public IVariableInfo[] getVariables()
    {
        return variableInfos == null ? CodeInfoUtil.EMPTY_VARIABALEINFOS : CorePdtUtil.cloneArray(variableInfos);
    }

    /**
     * @see com.daltelin.core.metadata.ITypeInfo#getImportedPackages()
     */
    @Override
    public String[] getImportedPackages()
    {
        return importedPackages == null ? new String[0] : CorePdtUtil.cloneArray(importedPackages);
    }

    /**
     * @see com.daltelin.core.metadata.ITypeInfo#getProperties()
     */
    @Override
    public IPropertyInfo[] getProperties()
    {
        return propertyInfos == null ? CodeInfoUtil.EMPTY_PROPERTYINFOS : CorePdtUtil.cloneArray(propertyInfos);
    }

    /**
     * @see com.daltelin.core.metadata.ITypeInfo#getConstructors()
     */
    @Override
    public IMethodInfo[] getConstructors()
    {
        // Return an implicit public constructor if none is set
        if (constructors == null)
        {
            // No constructor was set, so a public, implicit constructor named after the simple
            // type name, with a VOID return, is built instead. It is created anew on each call and
            // never stored, so repeated calls return different objects.
            MethodInfo methodInfo = new MethodInfo(this);
            methodInfo.setName(getName());
            methodInfo.setAccessMode(AccessMode.PUBLIC);
            methodInfo.setConstructor(true);
            methodInfo.setReturnType(DataTypes.VOID, 0);
            methodInfo.setImplicit(true);
            return new IMethodInfo[] { methodInfo };
        }
        else
        {
            return CorePdtUtil.cloneArray(constructors);
        }
    }

    /**
     * @see com.daltelin.core.metadata.ITypeInfo#getFunctionPrototypes()
     */
    @Override
    public IFunctionInfo[] getFunctionPrototypes()
    {
        return functionInfos == null ? CodeInfoUtil.EMPTY_FUNTIONINFOS : CorePdtUtil.cloneArray(functionInfos);
    }

    /**
     * @see com.daltelin.core.metadata.ITypeInfo#getInterfaces()
     */
    @Override
    public ITypeInfo[] getInterfaces()
    {
        return interfaceTypeInfo == null ? CodeInfoUtil.EMPTY_TYPEINFOS : CorePdtUtil.cloneArray(interfaceTypeInfo);
    }

    /**
     * @see com.daltelin.core.metadata.ITypeInfo#getMethods()
     */
    @Override
    public IMethodInfo[] getMethods()
    {
        return methods == null ? CodeInfoUtil.EMPTY_METHODINFOS : CorePdtUtil.cloneArray(methods);
    }

    /**
     * @see com.daltelin.core.metadata.ITypeInfo#getEvents()
     */
    @Override
    public IEventInfo[] getEvents()
    {
        return events == null ? CodeInfoUtil.EMPTY_EVENTSINFOS : CorePdtUtil.cloneArray(events);
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeContainerInfo#getAllMembers()
     */
    @Override
    public IMemberInfo[] getAllMembers()
    {
        List<IMemberInfo> memberInfoList = new ArrayList<IMemberInfo>();

        // The result keeps this order: container members, constructors (including the implicit
        // one), methods, function prototypes, properties, events, variables.
        Collections.addAll(memberInfoList, super.getAllMembers());
        Collections.addAll(memberInfoList, getConstructors());
        Collections.addAll(memberInfoList, getMethods());
        Collections.addAll(memberInfoList, getFunctionPrototypes());
        Collections.addAll(memberInfoList, getProperties());
        Collections.addAll(memberInfoList, getEvents());
        Collections.addAll(memberInfoList, getVariables());
        return memberInfoList.toArray(new IMemberInfo[memberInfoList.size()]);
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeContainerInfo#getAllMembers(boolean)
     */
    @Override
    public IMemberInfo[] getAllMembers(boolean includeInherited)
    {
        // All overloads here that take includeInherited return empty arrays whatever the flag is.
        // The members are reachable only through the getters without arguments.
        return CodeInfoUtil.EMPTY_MEMBERINFOS;
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeContainerInfo#getAllVariables(boolean)
     */
    @Override
    public IVariableInfo[] getAllVariables(boolean includeInherited)
    {
        return CodeInfoUtil.EMPTY_VARIABALEINFOS;
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeContainerInfo#getBuffers(boolean)
     */
    @Override
    public IBufferInfo[] getBuffers(boolean includeInherited)
    {
        return CodeInfoUtil.EMPTY_BUFFERINFOS;
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeContainerInfo#getDataSources(boolean)
     */
    @Override
    public IDataSourceInfo[] getDataSources(boolean includeInherited)
    {
        return CodeInfoUtil.EMPTY_DATASOURCEINFOS;
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeContainerInfo#getDatasets(boolean)
     */
    @Override
    public IDatasetInfo[] getDatasets(boolean includeInherited)
    {
        return CodeInfoUtil.EMPTY_DATASETINFOS;
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeContainerInfo#getHandles(boolean)
     */
    @Override
    public IHandleInfo[] getHandles(boolean includeInherited)
    {
        return CodeInfoUtil.EMPTY_HANDLEINFOS;
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeContainerInfo#getMethods(boolean)
     */
    @Override
    public IMethodInfo[] getMethods(boolean includeInherited)
    {
        return CodeInfoUtil.EMPTY_METHODINFOS;
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeContainerInfo#getProperties(boolean)
     */
    @Override
    public IPropertyInfo[] getProperties(boolean includeInherited)
    {
        return CodeInfoUtil.EMPTY_PROPERTYINFOS;
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeContainerInfo#getQueries(boolean)
     */
    @Override
    public IQueryInfo[] getQueries(boolean includeInherited)
    {
        return CodeInfoUtil.EMPTY_QUERYINFOS;
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeContainerInfo#getTempTables(boolean)
     */
    @Override
    public ITempTableInfo[] getTempTables(boolean includeInherited)
    {
        return CodeInfoUtil.EMPTY_TEMPTABLEINFOS;
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeContainerInfo#getVariables(boolean)
     */
    @Override
    public IVariableInfo[] getVariables(boolean includeInherited)
    {
        return CodeInfoUtil.EMPTY_VARIABALEINFOS;
    }

    /**
     * Returns the methods whose access mode is one of the given modes.
     */
    public IMethodInfo[] getMethodInfos(AccessMode[] mode)
    {
        List<IMethodInfo> methodInfosList = new ArrayList<IMethodInfo>();
        IMethodInfo[] methodInfos = getMethods();
        // The result keeps the order of getMethods. An empty mode array gives an empty result.
        for (IMethodInfo info : methodInfos)
        {
            for (AccessMode accessMode : mode)
            {
                if (accessMode.equals(info.getAccessMode()))
                {
                    methodInfosList.add(info);
                    // Stops at the first matching mode, so a method is added once even if its
                    // access mode appears more than once in mode.
                    break;
                }
            }
        }
        return methodInfosList.toArray(new IMethodInfo[methodInfosList.size()]);
    }

    /**
     * Returns the type of the element, one of IOpenEdgeElement.
     */
    @Override
    public int getType()
    {
        return TYPE;
    }

    /**
     * @return the <code>IElementDescriptor</code> presentation of this element.
     */
    @Override
    public IElementDescriptor getDescription()
    {
        StringBuilder labelBuffer = new StringBuilder();
        labelBuffer.append(getName());

        String packageName = getPackageName();
        // The package part is added only when it is present; for example, pkg.sub.Worker gives the
        // label Worker - pkg.sub, and Worker alone gives Worker.
        if (CorePdtUtil.isNotEmptyOrNull(packageName))
        {
            labelBuffer.append(" - "); //$NON-NLS-1$
            labelBuffer.append(packageName);
        }

        // The long description is the full path rather than the fully qualified name.
        String fullDescription = getFullPath();
        ElementDescriptor elementDescriptor = new ElementDescriptor(labelBuffer.toString(), fullDescription);

        return elementDescriptor;
    }

    /**
     * Gets the package of this type when its parent is a library.
     * 
     * @return the package info, or null if the parent is not a library.
     */
    @Override
    public ICodeElementInfo getParent()
    {
        // A new PackageInfo is built on each call from the package part of the name. For any other
        // kind of parent, this returns null rather than the stored parent.
        if (parentCodeElementInfo instanceof ILibraryInfo)
        {
            return new PackageInfo((ILibraryInfo) parentCodeElementInfo, getPackageName());
        }
        return null;
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeElementInfo#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (obj == null)
        {
            return false;
        }
        else if (!(obj instanceof ITypeInfo))
        {
            return false;
        }
        else
        {
            ITypeInfo otherType = (ITypeInfo) obj;
            // Full names must match as ABL identifiers, and full paths must match exactly, case
            // included. The same type name found under two different paths is therefore not equal.
            if (CorePdtUtil.equivalentABLIdentifier(getFullName(), otherType.getFullName()))
            {
                return getFullPath().equals(otherType.getFullPath());
            }
            return false;
        }
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeElementInfo#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Only the full name feeds the hash, so types that differ only in their path hash alike,
        // which equals allows.
        return CorePdtUtil.normalizeABLIdentifier(getFullName()).hashCode();
    }

    /**
     * @see com.daltelin.core.metadata.impl.CodeElementInfo#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Type :").append(getFullName()); //$NON-NLS-1$
        return buffer.toString();

    }

    /**
     * This method returns whether the given type name is the name of the super class.
     * 
     * @param qualifiedName
     */
    @Override
    public boolean isInheritedFrom(String qualifiedName)
    {
        // Only the direct super class name is compared, not interfaces or ancestors further up. A
        // null or empty name gives false.
        if (CorePdtUtil.isNotEmptyOrNull(qualifiedName))
        {
            return CorePdtUtil.equivalentABLIdentifier(qualifiedName, getSuperClassName());
        }
        return false;
    }

    /**
     * Get events; always empty here.
     * 
     * @param includeInherited
     *            tells whether to get all or only local events
     * @return array of <tt>IEventInfo</tt>
     * @see com.daltelin.core.metadata.ITypeInfo#getEvents(boolean)
     */
    @Override
    public IEventInfo[] getEvents(boolean includeInherited)
    {
        return CodeInfoUtil.EMPTY_EVENTSINFOS;
    }

    /**
     * Types are not resolved here; always returns null.
     */
    @Override
    public ITypeInfo resolveType(String className)
    {
        return null;
    }

    /** Is Type browsable or node, return by default true */
    @Override
    public boolean isBrowsable()
    {
        return true;
    }

    /**
     * Return the generic arguments for generic type
     * 
     * @return {@link IDataType} of Generic arguments
     */
    @Override
    public IDataType[] getGenericArguments()
    {
        return genericArguments == null ? CodeInfoUtil.EMPTY_DATATYPEINFOS : genericArguments;
    }

    /**
     * Get flag tells whether type is constructed type
     * 
     * @return true if this is concreate generic type else false
     */
    @Override
    public boolean isConstructedType()
    {
        // Always false here, even for a type that has generic arguments set.
        return false;
    }

    /**
     * Get array dimensions
     * 
     * @return array rank if type is array, else 0
     */
    @Override
    public int getArrayRank()
    {
        return arrayRank;
    }

    /**
     * Set array dimensions
     */
    public void setArrayRank(int arrayRank)
    {
        this.arrayRank = arrayRank;
    }
}
