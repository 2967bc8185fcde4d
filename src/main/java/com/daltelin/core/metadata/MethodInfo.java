package com.daltelin.core.metadata;

import com.daltelin.core.reflect.IParameter;

/**
 * An "information holder" for an OpenEdge Method. Its type is defined implicitly rather than explicitly, 
 * the metadata available contains the return type, information about whether the type is static, abstract 
 * or final, the method code, any parameters that might need to be passed to the method,along with all the 
 * standard information relevant to all OpenEdge language members.
 * 
 *
 */
public class MethodInfo extends Constructor
{
    private String returnType;
    private boolean isFinal;
    private boolean isAbstract;
    private boolean override; 
    private boolean isStatic;
    private boolean generateCatch;
    private boolean generateFinally;
    private boolean generateImplementation;
    private int extent;

    /**
     * Constructor.
     * @param name the name of the method.
     */
	public MethodInfo(String name)  
	{   
		// No parameters; the remaining defaults come from the next constructor.
		this(name, new IParameter[0]);
	}

    /**
     * Constructor.
     * @param name the name of the method.
     * @param parameters the parameters of the method, if any.
     */
	public MethodInfo(String name, IParameter[] parameters)  
	{   
		// Defaults: public, not final, return type "VOID".
		this(name, parameters, Mode.PUBLIC, false, "VOID");
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            unqualified name.
	 * @param parameters
	 *            list of parameters (might be null).
     * @param mode Accessor.
	 * @param isFinal
	 *            <code>true</code> if final.
	 * @param returnType
	 *            the return type to be generated.
	 * @param isStatic
	 *            <code>true</code> if static.
	 * @param genrateCatch
	 *            <code>true</code> if code is to be generated for throws.
	 * @param genrateFinally
	 *            <code>true</code> if a finally block is required.		 
	 */
	public MethodInfo(String name, IParameter[] parameters, int mode, boolean isFinal, String returnType, boolean isStatic, boolean genrateCatch, boolean genrateFinally)
	{
		// Leaves isAbstract, override and generateImplementation false and extent 0.
		super(name, parameters, mode);
		this.isFinal = isFinal;
		// Constructors store returnType as given, without the null check and "[[" conversion that
		// setReturnType applies.
		this.returnType = returnType;
		this.isStatic = isStatic;
		this.generateCatch = genrateCatch;
		this.generateFinally = genrateFinally;
	}
    
    /**
     * Constructor.
     * 
     * @param name
     *            unqualified name.
     * @param parameters
     *            list of parameters (might be null).
     * @param mode Accessor.
     * @param isFinal
     *            <code>true</code> if final.
     * @param isAbstract
     *            <code>true</code> if abstract.
     * @param returnType
     *            the return type to be generated.
     * @param isStatic
     *            <code>true</code> if static.
     * @param genrateCatch
     *            <code>true</code> if code is to be generated for throws.
     * @param genrateFinally
     *            <code>true</code> if a finally block is required.      
     */
    public MethodInfo( String name,
                       IParameter[] parameters,
                       int mode,
                       boolean isFinal,
                       boolean isAbstract,
                       String returnType,
                       boolean isStatic,
                       boolean genrateCatch,
                       boolean genrateFinally )
    {
        // The only constructor that sets isAbstract. It has to follow the delegated call, which
        // leaves the flag false.
        this( name, parameters, mode, isFinal, returnType, isStatic, genrateCatch, genrateFinally);
        this.isAbstract = isAbstract;
    }

	/**
	 * Constructor.
	 * @param name the name of the Method.
	 * @param parameters the method parameters.
	 * @param mode Method accessor.
	 * @param isFinal final flag.
	 * @param returnType return type.
	 */
	public MethodInfo(String name, IParameter[] parameters, int mode,boolean isFinal, String returnType)
    {
        // Unlike the eight-argument form, this one leaves isStatic, generateCatch and
        // generateFinally false.
        super(name, parameters, mode); 
        this.isFinal = isFinal;
        this.returnType = returnType;
    }
	
	/**
	 * @param name
	 * @param parameters
	 * @param modeValue
	 * @param isFinal
	 * @param returnType
	 * @param methodCode
	 */
	public MethodInfo(String name, IParameter[] parameters, int modeValue,boolean isFinal, String returnType, String methodCode)
	{
		// Same defaults as the five-argument form, but it also passes methodCode to the
		// superclass.
		super(name, parameters, modeValue, methodCode);
		this.isFinal = isFinal;
		this.returnType = returnType;
	}

    /**
     * Tests if this method is final or not.
     * 
     * @return boolean
     */
	public boolean isFinal()
	{
		return this.isFinal;
	}
	
	/**
	 * Returns true if this method is abstract or false if it is not.
	 * 
	 * @return boolean
	 */
	public boolean isAbstract()
	{
		return this.isAbstract;
	}

	/**
	 * Returns the returnType of this method, or an empty string if none is set.
	 * 
	 * @return String the return type.
	 */
	public String getReturnType()
	{
		return this.returnType != null ? this.returnType : ""; 
	}

	/**
	 * Returns true if the method is to have a catch statement or false if not.
	 * 
	 * @return boolean
	 */
	public boolean isGenerateCatch()
	{
		return generateCatch;
	}

	/**
	 * Sets the generateCatch parameter, which determines whether the method is to have a catch statement.
	 * 
	 * @param genrateCatch
	 */
	public void setGenerateCatch(boolean genrateCatch)
	{
		this.generateCatch = genrateCatch;
	}

	/**
	 * Returns a boolean indicating whether the method is to have a Finally statement.
	 * 
	 * @return boolean
	 */
	public boolean isGenerateFinally()
	{
		return generateFinally;
	}

	/**
	 * Sets the boolean value that determines whether this method implementation has a finally block.
	 * 
	 * @param genrateFinally
	 */
	public void setGenerateFinally(boolean genrateFinally)
	{
		this.generateFinally = genrateFinally;
	}

	/**
	 * Returns a boolean indicating whether the method is static or not.
	 * 
	 * @return boolean
	 */
	public boolean isStatic()
	{
		return isStatic;
	}

	/**
	 * Informs the system whether the method is to be generated static.
	 * 
	 * @param isStatic
	 */
	public void setStatic(boolean isStatic)
	{
		this.isStatic = isStatic;
	}

	public boolean isOverride()
	{
		return override;
	}

	public void setOverride(boolean override)
	{
		this.override = override; 
	}
	
	/**
	 * Sets the isFinal status for the method implementation - is it final or not.
	 * 
	 * @param isFinal
	 */
	public void setFinal(boolean isFinal)
	{
		this.isFinal = isFinal;
	}

	/**
	 * Makes this an abstract method or not, depending on the value of the boolean param
	 * 
	 * @param isAbstract
	 */
	public void setAbstract(boolean isAbstract)
	{
		this.isAbstract = isAbstract;
	}
	
	public boolean isGenerateImplementation()
	{
	    return generateImplementation;
	}
	
	public void setGenerateImplementation(boolean generateImplementation)
	{
	    this.generateImplementation = generateImplementation;
	}
	
	/**
	 * Sets the return type of this method. Null or empty values are ignored; type names
	 * containing "[[" are converted to their display form.
	 * 
	 * @param returnType the return type.
	 */
	public void setReturnType(String returnType)
	{
	    // Null or empty is ignored, and the current type is kept.
	    if ( returnType == null || "".equals(returnType)) return;
	    if (returnType.contains("[["))
        {
            // Only names containing "[[" are rewritten; any other name is stored unchanged.
            returnType = OOABLUtil.getDisplayTypeName(returnType);
        }   
	    this.returnType = returnType;
	}
	
	public boolean equals(Object o)
	{
	    if (o == null) return false;
	    if (o == this) return true;
	    if (o instanceof MethodInfo)
	    {
	        MethodInfo m = (MethodInfo) o;
	        // Names match ignoring case. Return type, mode and modifiers play no part in equality.
	        if (!m.getName().equalsIgnoreCase(this.getName()))
	        {
	            return false;
	        }
	        // Parameters must match in count, and pairwise by position under IParameter.equals. A
	        // count mismatch falls through to false.
	        if (m.getParameters().length == this.getParameters().length)
	        {
    	        IParameter[] thisp = this.getParameters();
    	        IParameter[] mp = m.getParameters();
    	        
    	        for (int i = 0; i < thisp.length; i++)
    	        {
    	            if (!(mp[i].equals(thisp[i])))return false;
    	        }
    	        return true;
	        }
	    }
	    
	    return false;
	    
	}
	
	public int hashCode()
	{
	    // Uses only the lower-cased name, so equal methods share a hash. Overloads land in the
	    // same bucket while equals still tells them apart.
	    return this.getName().toLowerCase().hashCode();
	}

	public int getExtent()
	{
		return extent;
	}

	public void setExtent(int extent)
	{
		this.extent = extent;
	}
}
