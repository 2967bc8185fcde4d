package com.daltelin.core.metadata;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Describes an ABL interface.
 */

public class InterfaceInfo
{

	private String packageName;

	private String className = ""; //$NON-NLS-1$

	private String description;

	private String purpose;

	/**
	 * Defaults to the JVM "user.name" system property, read at construction. getAuthor returns it
	 * as is, which is null if the property is absent.
	 */
	private String author = System.getProperty("user.name"); //$NON-NLS-1$

	private List<MethodInfo> methods = new ArrayList<MethodInfo>();

	private Set annotations = new HashSet();

	protected Set<ITypeInfo> interfaceNames;
	
	
	/**
	 * Gets the unqualified class name of the interface.
	 * 
	 * @return
	 */
	public final String getClassName()
	{
		return this.className == null ? "" : this.className; //$NON-NLS-1$
	}

	
	/**
	 * Validates that the supplied class name is syntactically valid, throwing <code>InvalidNameException</code> otherwise.
	 * 
	 * @param className
	 *            the class name.
	 * 
	 * @throws InvalidNameException
	 *             if the supplied class name is syntactically invalid.
	 */
	protected void validClassName(String className) throws InvalidNameException
	{
		if (!OOABLUtil.isValid(className))
        {
            throw new InvalidNameException("Invalid interface name.");
        }
	}

	
	/**
	 * Sets the name of this class to className, assuming it is a valid class name. If the class name is not valid, an <code>InvalidNameException</code> is thrown.
	 * 
	 * @param className
	 *            the class name.
	 * 
	 * @throws InvalidNameException
	 *             if the supplied class name is syntactically invalid.
	 */
	public void setClassName(String className) throws InvalidNameException
	{
		validClassName(className);
		this.className = className;
	}

	
	/**
	 * Gets the description of this interface.
	 * 
	 * @return The interface description.
	 */
	public final String getDescription()
	{
		return this.description != null ? this.description : "";
	}

	
	/**
	 * Sets the description of this interface.
	 * 
	 * @param description The interface description.
	 */
	public final void setDescription(String description)
	{
		this.description = description;
	}

	
	/**
	 * Returns the package name.
	 * 
	 * @return the package name, or an empty string if none is set.
	 */
	public final String getPackageName()
	{
		return packageName != null ? packageName : "";
	}

	
	/**
	 * Sets the package name.
	 * 
	 * @param packageName
	 */
	public final void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	
	public final String getPurpose()
	{
		return this.purpose != null ? this.purpose : "";
	}

	
	public final void setPurpose(String purpose)
	{
		this.purpose = purpose;
	}

	
	/**
	 * Returns the author.
	 * 
	 * @return the author
	 */
	public final String getAuthor()
	{
		return author;
	}

	
	/**
	 * Returns the fully qualified name for this class.
	 * 
	 * @return qualified name for the class
	 */
	public final String getQualifiedName()
	{
		try
		{
			// A class name that fails validation drops the whole result, package included: the
			// exception is logged and "" is returned.
			validClassName(getClassName());
			// handle null package name (for default package)
			if (!"".equals(getPackageName()))
            {
                // may need to escape package if it has spaces
				if (packageName.indexOf(' ') > -1)
                    return "\"" + getPackageName() + "." + getClassName() + "\"";
				else
                {
                    return getPackageName() + "." + getClassName();
                }
            }
			else
            {
                return getClassName();
            }
		}
		catch (InvalidNameException ie)
		{
			OECommonServicesPlugin.log(ie, "com.daltelin.pdt.core"); //$NON-NLS-1$
		}
		return "";
	}
	
	public final void addMethod(MethodInfo method)
	{
	    // Null methods are dropped, so the comparator in getMethods never sees a null element.
	    if (method == null) 
	    {
	        return;
	    }

	    this.methods.add(method);
	}
	
	/**
	 * Sorts the internal list in place on every call and returns that list, not a copy, so changes
	 * the caller makes alter this interface's methods. The ordering uses String.compareTo and is
	 * therefore case-sensitive.
	 */
	public final List<MethodInfo> getMethods()
	{
	    // sort alphabetically by name
        Collections.sort(methods, new Comparator<MethodInfo>()
        {
            public int compare(MethodInfo o1, MethodInfo o2)
            {
                String name1 = o1.getName();
                String name2 = o2.getName();
                if (name1 == null || name2 == null)
                {
                    return -1;
                }
                return name1.compareTo(name2);
            }
        });
	    
		return methods;
	}
	
	/**
     * @return Returns the annotations.
     */
    public final Set getAnnotations()
    {
        return annotations;
    }
    
    /**
     * @param annotation the annotation to add
     */
    public final void addAnnotation(AnnotationInfo annotation)
    {
        this.annotations.add(annotation);
    }
	
    public boolean isInherited()
    {
        // True when at least one directly extended interface is set; an empty set counts as none.
        if (interfaceNames != null && !interfaceNames.isEmpty()) return true;
        return false;
    }
    
    /**
     * Gets the sorted set of names of the natural interfaces than this class extends. If this class extends no other interfaces, that this method returns
     * the empty set.
     * 
     * @return Set
     */
    public final Set<String> getInterfaceNames()
    {
        if (interfaceNames == null) return Collections.emptySet();
        // A TreeSet, so names come back in natural String order and repeated full names collapse
        // to one.
        Set<String> names = new TreeSet<String>();
        Iterator<ITypeInfo> iter = interfaceNames.iterator();
        if (iter == null) return Collections.emptySet();
        while (iter.hasNext())
        {
            ITypeInfo element = iter.next();
            names.add(element.getFullName());            
        }
        return names;
    }
    
    /**
     * get interfaceNames as a set of ITypeInfo objects
     * @return
     */
    public final Set<ITypeInfo> getInterfaces()
    {
        if (interfaceNames == null) return Collections.emptySet();
        // Copied so callers, including getAllInterfacesInHierarchy, can add to the result without
        // touching the stored set.
        return new HashSet<ITypeInfo>(interfaceNames);
    }
    
    /**
     * @param interfaceNames The interfaceNames to set.
     */
    public final void setInterfaceNames(Set<ITypeInfo> interfaceNames)
    {
        // Stores the given set itself, so later changes the caller makes to it show through here.
        this.interfaceNames = interfaceNames;
    }

    /**
     * Gets a set of all the interfaces in hierarchy.
     * 
     * @return Set
     */
    public final Set<ITypeInfo> getAllInterfacesInHierarchy()
    {
        // This local list shadows the interfaceNames field.
        List<ITypeInfo> interfaceNames = new ArrayList<ITypeInfo>();
        
        Set<ITypeInfo> interfaces = getInterfaces();
       
        calculateListOfInheritedInterfaces(interfaces.toArray(new ITypeInfo[0]), interfaceNames);
        
        // With no interfaces set, getInterfaces gives the immutable empty set. The list is then
        // empty too, so addAll adds nothing and does not throw.
        interfaces.addAll(interfaceNames);
        
        return interfaces;
    }

    /**
     * Depth-first: each type is listed before its own ancestors. An interface reached by several
     * paths is listed each time, and the caller's set removes the repeats.
     */
    private void calculateListOfInheritedInterfaces(ITypeInfo[] interfaces, List<ITypeInfo> list)
    {
        for (ITypeInfo type : interfaces)
        {
            list.add(type);
       
            ITypeInfo[] interfaces2 = type.getInterfaces();
            // Expects getInterfaces to return an array, never null. An empty array ends the
            // recursion on that branch.
            if (interfaces2.length != 0)
            {
                calculateListOfInheritedInterfaces(interfaces2, list);
            }
        }
    }
    
}
