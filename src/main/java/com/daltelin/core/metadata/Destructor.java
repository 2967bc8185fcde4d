/*
 * Holds a named destructor's code text, a flag for calling the superclass, and a set of attached
 * annotations. The constructors store the name as given, while setName throws InvalidNameException
 * before assigning whenever OOABLUtil.isValid rejects the name.
 */
package com.daltelin.core.metadata;

import java.util.HashSet;
import java.util.Set;

/**
 * A destructor unit. 
 */
public class Destructor  {
	
	private String methodCode;
	private String name;
	private boolean callSuper;
	private Set annotations = new HashSet();
	
	
	public Destructor(String name) {
		super();
		this.name = name;
	}
	
	public Destructor(
		String name, 
		String methodCode
	) {
		super();
		this.name = name;
		this.methodCode = methodCode;
	}
	
	public final String getName() {
		return this.name;
	}
	
	public final void setName(String name) throws InvalidNameException {
		if (!OOABLUtil.isValid(name)) throw new InvalidNameException("Invalid name");
		this.name = name;
	}
	

	public String getMethodCode() {
		// Returns an empty string when no code was set, and setMethodCode accepts null.
		return this.methodCode != null ? this.methodCode : "";
	}

	public void setMethodCode(String methodCode) {
		this.methodCode = methodCode;
	}
	
	public boolean isCallSuper() {
		return callSuper;
	}

	public void setCallSuper(boolean callSuper) {
		this.callSuper = callSuper;
	}
	
	public final Set getAnnotations() {
		return this.annotations;
	}
	
	public final void addAnnotation(AnnotationInfo annotation) {
		annotations.add(annotation);
	}
    
}
