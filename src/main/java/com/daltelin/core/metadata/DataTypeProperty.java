package com.daltelin.core.metadata;

/**
 * Describes a property with a 'basic' datatype, which may carry
 * an initial value.
 *
 */
public class DataTypeProperty extends ReferenceProperty {
	
	// attributes for 'basic' datatypes only.
	private boolean isInitial;
	private String initialValue;
	
	public String getInitialValue() {
		return initialValue != null ? initialValue : "";
	}
	public void setInitialValue(String initialValue) {
		// Null or empty input is ignored, so once a value is set this setter cannot clear it. The
		// getter maps an unset value to "".
		if ( initialValue != null && ! "".equals(initialValue) )
			this.initialValue = initialValue;
	}
	public boolean isInitial() {
		return isInitial;
	}
	public void setInitial(boolean isInitial) {
		this.isInitial = isInitial;
	}
	
	
}
