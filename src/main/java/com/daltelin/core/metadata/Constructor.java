package com.daltelin.core.metadata;

import com.daltelin.core.reflect.IParameter;

import java.util.HashSet;
import java.util.Set;

/**
 * Container class holding information about constructor.
 *
 */
public class Constructor {
    
	private String name;
	private int mode;
	private IParameter[] parameters;
	
	// If used, define the body of the constructor.
	private String methodCode;
	private boolean callSuper;

	/**
	 * AnnotationInfo keeps identity equality, so only the same object added twice is stored once.
	 */
	private Set annotations = new HashSet();
	private boolean insertCatch;
	private boolean insertFinally;
	
	/**
	 * Flag holding whether this is a static constructor.
	 */
	private boolean isStatic;

	private String superClassName;
	
	public String getSuperClassName() {
		return superClassName;
	}

	public void setSuperClassName(String superClassName) {
		this.superClassName = superClassName;
	}

	public boolean isInsertCatch() {
		return insertCatch;
	}

	public void setInsertCatch(boolean insertCatch) {
		this.insertCatch = insertCatch;
	}

	public boolean isInsertFinally() {
		return insertFinally;
	}

	public void setInsertFinally(boolean insertFinally) {
		this.insertFinally = insertFinally;
	}

	/**
	 * Unlike setName, this constructor stores the name without validation, and mode is stored with
	 * no range check.
	 */
	public Constructor(String name, IParameter[] parameters, int mode) {
		this.name = name;
		// The array is kept as given, so later changes by the caller show up here and in
		// getParameters.
		this.parameters = parameters;
		this.mode = mode;
	}
	
	/**
	 * Create a new Constructor based on attributes.
	 * @param name name
	 * @param parameters parameters.
	 * @param isStatic flag whether it is a static constructor.
	 */
	public Constructor(String name, IParameter[] parameters, boolean isStatic) {
		// A static constructor always starts with mode 0.
		this(name, parameters, 0);
		this.isStatic = isStatic;
	}
	
	/**
     * Create a new Constructor based on attributes.
	 * @param name name
	 * @param parameters parameters.
	 */
	public Constructor(String name, IParameter[] parameters, int mode, boolean insertCatch, boolean insertFinally) {
		this(name, parameters, mode);
		this.insertCatch = insertCatch;
		this.insertFinally = insertFinally;
	}
	
	/**
	 * Create a new Constructor based on attributes.
	 * @param name name
	 * @param parameters parameters.
	 * @param code code to insert into the constructor 'body'
	 */
	public Constructor(String name, IParameter[] parameters, int mode, String code) {
		this(name, parameters, mode);
		methodCode = code;
	}

	/**
	 * Get the mode (Private, Protected etc) for this constructor
	 * @return mode integer value of the mode.
	 */
	public final int getMode() {
		return mode;
	}

	/**
	 * Get the name of this constructor.
	 * @return
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Get an array of parameters for this constructor.
     * @return an array of params, or if null an empty array.
	 */
	public final IParameter[] getParameters() {
		// A null array yields a new empty array on each call; otherwise the stored array itself is
		// returned.
		return parameters != null ? parameters : new IParameter[0];
	}

	/**
	 * Set the visibility mode for this constructor.
	 * @param mode integer value of the mode.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Set the name for this constructor.
	 * @param name
	 * @throws InvalidNameException when the name is invalid, this is a somewpat
	 * 			limited check and it is possible the name could still be illegal.
	 */
	public final void setName(String name) throws InvalidNameException {
        if(! OOABLUtil.isValid(name)){
            throw new InvalidNameException("Invalid name");
        }
		this.name = name;
	}

	/**
	 * Set the array of parameters for this constructor.
	 * @param parameters
	 */
	public final void setParameters(IParameter[] parameters) {
		this.parameters = parameters;
	}

	/**
	 * Get the 'body' of this constructor. ie the code to go 
	 * into the middle of the constructor.
	 * @return
	 */
	public String getMethodCode() {
		// A null body reads back as "", so callers never see null.
		return methodCode != null ? methodCode : "";
	}

	/**
	 * Set the 'body' of this constructor. ie the code to go 
	 * into the middle of the constructor.
	 * @param methodCode code to go 'inside' the constructor.
	 */
	public void setMethodCode(String methodCode) {
		this.methodCode = methodCode;
	}

	/**
	 * Check to determine if we should call the super.<new Name>() code.
	 * @return true if yes, false if not. 
	 */
	public boolean isCallSuper() {
		return callSuper;
	}

	/**
	 * Set whether we should call the super.<new Name>() code.
	 * @param callSuper true to call super, false to not.
	 */
	public void setCallSuper(boolean callSuper) {
		this.callSuper = callSuper;
	}

	/**
	 * Get the annotations related to this Constructor.
	 * @return { @link Set }
	 */
	public final Set getAnnotations() {
		return annotations;
	}

	/**
	 * Add an annotation to the set of annoatations.
	 * @param annotation { @link AnnotationInfo }
	 */
	public final void addAnnotation(AnnotationInfo annotation) {
		annotations.add(annotation);
	}

	/**
	 * Returns whether the constructor is a static constructor or not.
	 * @return boolean.
	 */
	public boolean isStatic() {
		return isStatic;
	}
	
	/**
	 * Set whether the constructor is a static constructor or not.
	 * @param isStatic boolean.
	 */
	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}
	
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		
		// A null name is appended as "null".
		buffer.append(getName());
		
		IParameter[] params = getParameters();
		if ( params.length > 0 ) {
			buffer.append(" (");
			for (IParameter param : params ) {
				// A comma goes before every parameter except the first, which is found by
				// reference. For example, name "Foo" with INTEGER and CHARACTER gives "Foo
				// (INTEGER, CHARACTER)", and no parameters gives just "Foo".
				if ( param != params[0] ) {
					buffer.append(", ");
				}
				
				buffer.append(param.getDataType());
			}
			buffer.append(")");
		}
		return buffer.toString();
	}
}
