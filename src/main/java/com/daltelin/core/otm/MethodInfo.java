/*
 * Describes one method, constructor or property accessor of a type, and turns it into text.
 * getSignature builds the display signature, while getCLRXMLSignature and getDocumentationId build
 * the key used to look up its XML documentation. equals, hashCode and equalsIgnoreTypeInfo decide
 * identity. The parameters in m_params drive all of these outputs. The documentation id is cached
 * on first use, so parameter or constructor changes made after that call do not reach it. The
 * m_isPropertyMethod flag switches the signature to square brackets, strips the accessor prefix in
 * the CLR key and selects the P: prefix.
 */
package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IMethodInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

public class MethodInfo extends MemberInfo implements IMethodInfo {
    /**
     * Casing codes for getSignature's keywordCasing argument; any other value, such as the 0
     * passed by the shorter overloads, leaves keywords uppercase and data types as stored.
     */
    private final static int KEYWORD_UPPERCASE = 1;
	private final static int KEYWORD_LOWERCASE = 2;
	
	/**
	 * Starts as an empty array, so a method built without parameters renders as "name ()" and
	 * every loop over it runs zero times.
	 */
	ParameterInfo[] m_params = new ParameterInfo[0];
	/**
	 * Null means not yet computed; once getDocumentationId fills it, the stored value is returned
	 * even if parameters change later.
	 */
	private String m_documentationId = null;
	private boolean m_isConstructor = false;
    private boolean m_isOverride = false;
	private int m_extent = 0;

    /**
     * When set, the signature uses square brackets and omits the name, the CLR key drops the first
     * four characters of the short name, and the documentation id uses the P: prefix.
     */
    private boolean m_isPropertyMethod = false;

    /**
     * Set only for constructors of generic types; getShortDisplayName falls back to the short name
     * while it is null.
     */
    private String m_shortDisplayName = null;
    
	public MethodInfo(OBTypeInfo typeInfo, String methodName, ABLDataType dataType, int accessMode, boolean isFinal, boolean isStatic, String documentationId, boolean isConstructor, ParameterInfo[] params) {
        super(typeInfo, methodName, CLS_METHOD, dataType, accessMode, isFinal, isStatic, documentationId);
		
		m_isConstructor = isConstructor;
		m_params= params;
		m_documentationId = documentationId;
        // Constructors of a generic type get a display name built from the method name and the
        // type's generic arguments.
        if (m_isConstructor && typeInfo.isGeneric()) {
            m_shortDisplayName = OTMUtil.calculateDisplayName(methodName, typeInfo.getGenericArguments());
		}
	}
	
	/**
	 * This form passes no parameters, so m_params stays the empty array and no documentation id is
	 * stored.
	 */
	public MethodInfo(OBTypeInfo typeInfo, String methodName, int iDataType, String sDataType) {
		super(typeInfo, methodName, CLS_METHOD);
		setDataType(new ABLDataType(iDataType, sDataType));
	}

    protected MethodInfo(OBTypeInfo typeInfo, String methodName, int elementType) {
        super(typeInfo, methodName, elementType);
    }

    public String getReturnValue() {
        return getDataType();
    }
    
	public String getSignature(boolean includeParameters, boolean expandType, boolean includeLink) {
        return getSignature(includeParameters, expandType, includeLink, true);
    }
    
    public String getSignature(boolean includeParameters, boolean expandType, boolean includeLink, boolean includeName) {
        return getSignature(includeParameters, expandType, includeLink, includeName, 0);
    }
    
	/**
	 * Builds the text in one pass over the parameters. With includeParameters each entry reads
	 * like a declaration; without it an entry is the mode (when printed) plus the data type, so an
	 * integer parameter of extent 3 gives "integer[3]" and a negative extent gives "integer[ ]".
	 */
	public String getSignature(boolean includeParameters, boolean expandType, boolean includeLink, boolean includeName, int keywordCasing) {
		char bracketCharBegin = '(';
		char bracketCharEnd = ')';
		
		boolean printParameterMode = false;
		StringBuffer buffer = new StringBuffer();
        // A fresh local array on every call, so the lowercase conversion below never carries into
        // later calls; entries 4 and 5 follow a parameter name, entries 0 to 3 sit around the data
        // type.
        String KEYWORD_TEXT[] = { " AS ", " CLASS ", " EXTENT ", " EXTENT", " APPEND", " BIND"};
		
		if (keywordCasing == KEYWORD_LOWERCASE){
			for (int i=0; i<KEYWORD_TEXT.length;i++){
				KEYWORD_TEXT[i] = KEYWORD_TEXT[i].toLowerCase(); 
			}
		}
		
        // Property methods print no name and use square brackets, so their output starts with "
        // ["; toString adds the short name in front for them.
        if (!m_isPropertyMethod) {
            if (includeName) {
                buffer.append(getShortDisplayName());
            }
        } else {
			bracketCharBegin = '[';
			bracketCharEnd = ']';
		}
		buffer.append(" " + bracketCharBegin);
		
		// print the parameter modes only if some parameter is not of mode type 6028
		for (int ix = 0 ;ix < m_params.length; ix++){
			if (m_params[ix].getModeType() != 6028){
				printParameterMode = true;
				break;
			}
		}
		
		for (int ix = 0 ;ix < m_params.length; ix++){
			
			String dataTypeText = m_params[ix].getDataType();
			
			// Uppercasing skips class data types so class names keep their own casing; the
			// keywords in KEYWORD_TEXT are already uppercase.
			if (keywordCasing == KEYWORD_UPPERCASE && !m_params[ix].isClassDataType()){
				dataTypeText = dataTypeText.toUpperCase();
			}
			
			// Once any parameter switches mode printing on, every parameter except those of param
			// type 4 gets its mode prefix.
			if (printParameterMode && m_params[ix].getParamType() != 4){
				buffer.append(m_params[ix].getMode() +  " ");
			}
			
			if (includeParameters){
				// Parameters other than param type 2 are written as "type name" plus APPEND and
				// BIND, and the continue skips linking, mapped type and extent; param type 2
				// becomes "name AS [CLASS ]type" and falls through to the steps below.
				if (m_params[ix].getParamType() != 2){
					buffer.append(dataTypeText);
					buffer.append(" ");
					
					if (m_params[ix].getName() != null)
						buffer.append(m_params[ix].getName());
					else
						buffer.append("p"+ (ix+1));  //if there's no name, use p1, p2, etc.
					
					// Append option
					if (m_params[ix].isAppend()) {
					    buffer.append(KEYWORD_TEXT[4]);
					}
					if (m_params[ix].isBind()) {
					    buffer.append(KEYWORD_TEXT[5]);
				    }
					
					if (ix < m_params.length - 1)
						buffer.append(", ");
					
					continue;
				}else{
					if ( m_params[ix].getName() != null)
						buffer.append(m_params[ix].getName());
					else
						buffer.append("p"+ (ix+1));  //if there's no name, use p1, p2, etc.
					
					buffer.append(KEYWORD_TEXT[0]);
					if (m_params[ix].isClassDataType()){
						buffer.append(KEYWORD_TEXT[1]);
					}
				}
			}
			
			// getLink can wrap the type only for class types when includeLink is set; in
			// declaration form a type containing '[' is quoted unless it already starts with a
			// quote.
			dataTypeText = OTMUtil.getLink(dataTypeText, includeLink && m_params[ix].isClassDataType());
			if (includeParameters && dataTypeText != null && dataTypeText.indexOf('[') != -1 && dataTypeText.charAt(0) != '"') {
				buffer.append("\"" + dataTypeText + "\"");
			} else {
				buffer.append(dataTypeText);
			}
			
			// show the mapped data type when it differs from the declared one
			if (expandType && !m_params[ix].getMappedDataType().equalsIgnoreCase(m_params[ix].getDataType())){
			    if (keywordCasing == KEYWORD_UPPERCASE) {
                    buffer.append(" (" + m_params[ix].getMappedDataType().toUpperCase() + ")");
                } else {
                    buffer.append(" (" + m_params[ix].getMappedDataType() + ")");
                }
			}
			
			// Declaration form spells the extent as EXTENT n, or a bare EXTENT for a negative
			// value; short form uses [n] or [ ]; an extent of zero adds nothing.
			if (includeParameters){
				if(m_params[ix].getExtent() != 0){
					if (m_params[ix].getExtent() > 0){
						buffer.append(KEYWORD_TEXT[2] + m_params[ix].getExtent());
					}else{
						buffer.append(KEYWORD_TEXT[3]);
					}
				}	
			}else{
				if(m_params[ix].getExtent() != 0){
					if (m_params[ix].getExtent() > 0){
						buffer.append("[" + String.valueOf(m_params[ix].getExtent()) + "]");
					}else{
						buffer.append("[ ]");
					}
				}	
			}
			
			// Separators go only between entries; in declaration form the non-type-2 branch adds
			// its own separator before its continue.
			if (ix < m_params.length - 1)
				buffer.append(", ");
		}
		buffer.append(bracketCharEnd);
		
		return buffer.toString();
	}
	
	
	/** 
	 * Get the parameters
	 */
	@Override
    public ParameterInfo[] getParameters() {
		return m_params;
	}

	/** 
	 * build the signature string to be used in a clr xml file.
	 */
	private String getCLRXMLSignature(){
		// Builds the member key in CLR XML documentation form: "#ctor" for constructors or the
		// name, then the parameter types in parentheses, separated by commas with no spaces.
		StringBuffer buffer = new StringBuffer();
		
		if (isConstructor()){
			buffer.append("#ctor");
		}else {
		    String shortName = getShortName();
			// Property accessors drop the first four characters of their short name; a name of
			// exactly four characters leaves an empty string.
			if (m_isPropertyMethod && shortName.length() > 3) {
				buffer.append(shortName.substring(4));
			} else {
				buffer.append(shortName);
			}			
		}
		  
		buffer.append("(");
		for (int ix=0; ix < m_params.length; ix++) {
            // A generic parameter is written as a backtick plus the position of its CLR type among
            // the declaring type's generic arguments, e.g. arguments {T, U} and a parameter of
            // type U give "`1"; with no match nothing is written for the type.
            if (m_params[ix].isGeneric()) {
                String dataType = m_params[ix].getCLRDataType();
                ITypeInfo info = super.getTypeInfo();
                String[] genericTypes = info.getGenericArguments();
                if (genericTypes != null) {
                    for (int i=0; i<genericTypes.length; i++) {
                        if (genericTypes[i].equals(dataType)) {
			                   buffer.append("`"+i);
                            break;
                        }
                    }                    
                }
            } else { // not a generic argument
                String dataType = m_params[ix].getCLRDataType();
			// A parameter without a CLR type is skipped entirely, including its extent, reference
			// marker and separator.
			if (dataType == null) {
				continue;
			}
			// Names containing a backtick are rewritten by OTMUtil.calculateCLRXMLName; a null
			// result keeps the raw name.
			if (dataType.indexOf('`') != -1) {
                    String result = OTMUtil.calculateCLRXMLName(dataType);
				if (result != null) {
					dataType = result;
				}
			}
			buffer.append(dataType);
            }
			
			if (m_params[ix].getExtent() != 0) {
				if (m_params[ix].getExtent() > 0) {
					buffer.append("[" + String.valueOf(m_params[ix].getExtent()) + "]");
				}else{
					buffer.append("[ ]");
				}
			}
			
			// mode types 6110 and 6049 are passed by reference
			if ((m_params[ix].getModeType() == 6110) || (m_params[ix].getModeType() == 6049) ) {
				buffer.append("@");
			}
			
			if (ix < m_params.length - 1){
				buffer.append(",");
			}
		}
		buffer.append(")");
		
		return buffer.toString();
	}
	/**
	 * Is this a constructor?
	 */
	@Override
    public boolean isConstructor(){
	    return m_isConstructor;
	}
	
    /**
     * Returns true if this method overrides a super class method.
     */
    public boolean isOverride() {
        return m_isOverride;
    }
	
	/**
	 * Get the XML documentation ID for this element.
	 */
	@Override
    public String getDocumentationId() {
		if (m_documentationId == null) {
			String signature;
	        String prefix;
	        // Assemblies other than the CLR API library OTM holds use the CLR XML form with a P:
	        // or M: prefix; all other libraries use the display signature without parameter names
	        // and the method: prefix.
	        if (getLibraryInfo().isAssembly() && !getLibraryInfo().isProgressProvidedLibrary()) {
	            // for assemblies the property methods are stored under a different
	            // member: P vs M
	            signature = getCLRXMLSignature();
                if (m_isPropertyMethod) {
	                prefix = "P:";
	            } else {
	                prefix = "M:";
	            }
	        } else {
	            signature = getSignature(false, false, false);
	            prefix = "method:";
	        }
	        
	        // remove the spaces in the signature string.
	        signature = signature.replaceAll(" ","");
	        // With spaces gone, an empty list such as "Foo ()" has become "Foo()", and this
	        // reduces it to "Foo", so a parameterless method gets prefix + type name + ".Foo".
	        signature = signature.replaceAll("\\(\\)", "");
			m_documentationId = prefix + getTypeInfo().getName() + "."  + signature;
		}
		
		return m_documentationId;
	}

	/**
	 * Set the parameters
	 */
	protected void setParameters(ParameterInfo[] params)
	{
		// The array is kept as given, and the reset below changes the extents on the caller's
		// ParameterInfo objects.
		m_params = params;
		
		// parameters of assembly and dynamic libraries keep no extent
		if (getLibraryInfo().getLibraryType() == ILibraryInfo.Type.ASSEMBLY || getLibraryInfo().getLibraryType() == ILibraryInfo.Type.DYNAMIC ){
			for (ParameterInfo param:m_params) {
				if (param.getExtent() != 0){
					param.setExtent(0);
				}
			}
			return;
		}
	}
	/**
	 * Set if this is a constructor.
	 * @param isConstructor
	 */
	protected void setIsConstructor(boolean isConstructor) {
	    // Setting true for a member of a generic type computes the display name from the current
	    // short name; setting false does not clear a display name already stored.
	    m_isConstructor = isConstructor;
        ITypeInfo typeInfo = getTypeInfo();
        if (m_isConstructor && typeInfo.isGeneric()) {
            m_shortDisplayName = OTMUtil.calculateDisplayName(getShortName(), typeInfo.getGenericArguments());
        }
	}

    /**
     * Set if this method overrides a super class method.
     * @param isOverride
     */
    protected void setIsOverride(boolean isOverride) {
        this.m_isOverride = isOverride;
    }

	protected void setExtent(int extent) {
		m_extent = extent;
		// Only assembly libraries force the method extent to 0 here, while setParameters also
		// zeroes parameter extents for dynamic libraries.
		if (getLibraryInfo().isAssembly()){
			m_extent = 0;
		}
	}
	
	/**
	 * Checks if this method has the same signature as another method.
	 * @param otherMethod
	 */
	public boolean equalsIgnoreTypeInfo(MethodInfo otherMethod) {
		// Compares the short name and the return data type ignoring case, then the parameter
		// count, then each parameter in order with ParameterInfo.equals; a null argument gives
		// false.
		if (otherMethod == null) {
			return false;
		}
		
		if (!getShortName().equalsIgnoreCase(otherMethod.getShortName())) {
			return false;
		}
		
		if (!getDataType().equalsIgnoreCase(otherMethod.getDataType())){
			return false;
		}

		if (m_params.length != otherMethod.m_params.length){
			return false;
		}
		for (int ix = 0; ix < m_params.length; ix++){
			if (!m_params[ix].equals(otherMethod.m_params[ix])){
				return false;
			}
		}
		return true;
	}
	
    @Override
    public String toString() {
        // Event members are rendered without their name; property methods get their short name
        // prepended because getSignature leaves it out for them.
        String signature = getSignature(false, false, false, getMemberType1() != CLS_EVENT);

        if (m_isPropertyMethod) {
			return getShortName() + signature;
		}
		
		return signature;
	}
	
	public int getExtent() {
		return m_extent;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof MethodInfo) {
			MethodInfo other = (MethodInfo)obj;
			// Adds the declaring type on top of equalsIgnoreTypeInfo, so the same signature in two
			// different types is not equal.
			if (!getTypeInfo().equals(other.getTypeInfo())) {
				return false;
			}
			return equalsIgnoreTypeInfo(other);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Parameters are left out of the hash, so overloads of one name in one type share a hash
		// value.
		return getTypeInfo().hashCode() | CorePdtUtil.hashCodeIgnoreCase(getShortName());
	}
	
	public void setIsPropertyMethod(boolean isPropertyMethod) {
		m_isPropertyMethod = isPropertyMethod;
	}
	
	public boolean isPropertyMethod() {
		return m_isPropertyMethod;
	}

    @Override
    public String getShortDisplayName() {
        if (m_shortDisplayName != null) {
            return m_shortDisplayName;
        } else {
            return getShortName();
        }
    }
}
