package com.daltelin.core.metadata;

import java.util.HashSet;
import java.util.Set;

/**
 * A class representation of an OpenEdge property.
 * 
 * OpenEdge properties are members that have both an implicit attribute behavior and a method behavior, optionally having accessor methods
 * 
 *
 */
public abstract class OOABLProperty 
{
	private String name;
	/**
	 * A new property is public, has both get and set accessors, and both accessor modes are
	 * public.
	 */
	private int mode = Mode.PUBLIC ;
	private boolean isSet = true;
	private boolean setBody;
	private boolean isGet = true;
	private boolean isStatic;
	private boolean isAbstract = false;
	private boolean getBody;
	private String type;
	private int setMode = Mode.PUBLIC;
	private int getMode = Mode.PUBLIC;
	/**
	 * getAnnotations hands out this set itself. Repeats collapse according to AnnotationInfo
	 * equality.
	 */
	private Set<AnnotationInfo> annotations = 
		new HashSet<AnnotationInfo>();
	private int extent;
	private boolean override = false;

	/**
	 * <code>true</code> if the accessor introduces a block of code for the <code>get</code> statement. 
	 * 
	 * @return boolean
	 */
	public boolean isGetBody()
	{
		return getBody;
	}

	/**
	 * Sets the <code>get</code> statement to be of a block type or not.
	 * 
	 * @param getBody
	 */
	public void setGetBody(boolean getBody)
	{
		this.getBody = getBody;
	}

	/**
	 * Checks to see of the accessor has a <code>get</code> statement.
	 * 
	 * @return boolean
	 */
	public boolean isGet()
	{
		return isGet;
	}

	/**
	 * Sets the boolean value determining if this accessor has a <code>get</code> accessor statement.
	 * 
	 * @param isGet
	 */
	public void setGet(boolean isGet)
	{
		this.isGet = isGet;
	}

	/**
	 * Checks to see if the accessor statement has a <code>set</code> accessor statement.
	 * 
	 * @return boolean
	 */
	public boolean isSet()
	{
		return isSet;
	}

	/**
	 * Sets the boolean parameter to determine if the accessor statement has a <code>set</code> accessor statement.
	 * 
	 * @param isSet
	 */
	public void setSet(boolean isSet)
	{
		this.isSet = isSet;
	}

	/**
	 * Returns the mode of this <code>OOABLProperty</code>.
	 * 
	 * @return int the mode which is the value of public, protected or private.
	 */
	public int getMode()
	{
		return this.mode;
	}

	/**
	 * Sets the mode of this <code>OOABLProperty</code> object.
	 * 
	 * @param mode The mode to set where a valid mode is one of:<br>
	 *            <code>Mode.PUBLIC</code><br>
     *			  <code>Mode.PRIVATE</code><br>
     *            <code>Mode.PROTECTED</code><br>
     *  		  otherwise the current mode is kept.
	 */
	public void setMode(int mode)
	{
		// The bounds 0 and 2 mirror Mode.PRIVATE and Mode.PUBLIC, and an out-of-range value is
		// silently ignored. Adding a mode means widening this check and the ones in setSetMode and
		// setGetMode.
		if (mode < 0 || mode > 2) { return; }
		this.mode = mode;
	}

	/**
	 * Gets the name of the property.
	 * 
	 * @return
	 */
	public String getName()
	{
		return this.name != null ? this.name : ""; //$NON-NLS-1$
	}

	/**
	 * Sets the name of this property. Null or empty names are ignored.
	 * 
	 * @param name
	 *            the name of the property.
	 */
	public void setName(String name)
	{
		// Null or empty is ignored, so a property that has a name can't be made unnamed again.
		if (name == null || "".equals(name)) { return; }
		this.name = name;
	}

	/**
	 * Returns <code>true</code> if the accessor introduces a block of code for the <code>set</code> statement.
	 * 
	 * @return boolean
	 */
	public boolean isSetBody()
	{
		return setBody;
	}

	/**
	 * Sets the <code>set</code> statement to be of a block type or not.
	 * 
	 * @param setBody
	 */
	public void setSetBody(boolean setBody)
	{
		this.setBody = setBody;
	}

	/**
	 * Gets the type of this property, or an empty string if none is set.
	 * 
	 * @return
	 */
	public String getType()
	{
		return this.type != null ? this.type : ""; //$NON-NLS-1$
	}

	/**
	 * Sets the type of this property. A null value is ignored.
	 * 
	 * @param type
	 *            the type.
	 */
	public void setType(String type)
	{
	    // Only null is ignored; unlike setName, an empty string is stored.
	    if (type == null) { return; }
		this.type = type;
	}

	/**
	 * Sets the setMode of this <code>OOABLProperty</code> object. Values outside the range of
	 * <code>Mode.PRIVATE</code> to <code>Mode.PUBLIC</code> are ignored.
	 * 
	 * @param mode the setMode to set.
	 */
	public void setSetMode(int mode)
	{
	    // Same range rule as setMode.
	    if ( mode < 0 || mode > 2) { return; }
		this.setMode = mode;
	}

	/**
	 * Sets the getMode of this <code>OOABLProperty</code> object.
	 * 
	 * @param getMode The getMode to set where a valid getMode is one of:<br>
	 *            <code>Mode.PUBLIC</code><br>
     *			  <code>Mode.PRIVATE</code><br>
     *            <code>Mode.PROTECTED</code><br>
     *  		  otherwise the current getMode is kept.
	 */
	public void setGetMode(int getMode)
	{
		if (getMode < 0 || getMode > 2) { return; }
		this.getMode = getMode;
	}

	/**
	 * Gets the setMode for this property.
	 * 
	 * @return int
	 */
	public int getSetMode()
	{
		return this.setMode;
	}

	/**
	 * Gets the getMode for this property.
	 * 
	 * @return int
	 */
	public int getGetMode()
	{
		return this.getMode;
	}

	/**
     * @return Returns the annotations.
     */
    public final Set<AnnotationInfo> getAnnotations()
    {
        // Returns the live set, so edits the caller makes change this property's annotations.
        return annotations;
    }
    
    /**
     * @param annotation the annotation to add
     */
    public final void addAnnotation(AnnotationInfo annotation)
    {
        this.annotations.add(annotation);
    }

	/**
	 * Gets whether the property is static or not.
	 * 
	 * @return boolean <code>true</code> if static.
	 */
    public boolean isStatic()
    {
        return isStatic;
    }

    /**
     * Sets the boolean parameter to state if the property is static or non-static.
     * 
     * @param isStatic <code>true</code> if static.
     */ 
    public void setStatic(boolean isStatic)
    {
        this.isStatic = isStatic;
    }

    /**
     * Returns the state of the abstract boolean parameter.
     * 
     * @return boolean
     */
    public boolean isAbstract()
    {
        return isAbstract;
    }

    /**
     * Sets the boolean value for the abstract parameter.
     * 
     * @param isAbstract
     */
    public void setAbstract(boolean isAbstract)
    {
        this.isAbstract = isAbstract;
    }

    /**
     * @return Returns the extent.
     */
    public int getExtent()
    {
        return extent;
    }

    /**
     * @param extent The extent to set.
     */
    public void setExtent(int extent)
    {
        this.extent = extent;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (obj == this) return true;
        if (obj instanceof OOABLProperty)
        {
            OOABLProperty p = (OOABLProperty)obj;
            // Equal by name only, case-sensitive, unlike MethodInfo, which ignores case. Type,
            // mode and flags are not compared. Two unnamed properties are equal, since both names
            // read as "". Properties of different subclasses with the same name also compare
            // equal.
            return this.getName().equals(p.getName());
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        // Based on the never-null name, so it agrees with equals.
        return java.util.Objects.hashCode(this.getName());
    }

    /**
     * @return Returns the override.
     */
    public boolean isOverride()
    {
        return override;
    }

    /**
     * @param override The override to set.
     */
    public void setOverride(boolean override)
    {
        this.override = override;
    }
	
}
