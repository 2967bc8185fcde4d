/*
 * Describes a field's metadata: name, data type, read-only and write-only flags, extent, an
 * integer mode, undo, property and static flags, and a set of annotations. The full constructors
 * assign values directly, skipping the null and empty checks that setName and setDataType apply.
 * The five-argument form leaves mode at its default. Getters for name and data type return an
 * empty string when unset.
 */
package com.daltelin.core.metadata;

import java.util.HashSet;
import java.util.Set;

public class Field {
	
	private String dataType;
	private boolean isReadOnly;
	private boolean isWriteOnly;
	private int extent;
	/**
	 * Defaults to 2, which both the no-argument and the five-argument constructors keep.
	 */
	private int mode = 2;
	/**
	 * getAnnotations returns this set itself, so additions made through it show up here.
	 */
	private Set annotations = new HashSet();
	private boolean noUndo;
	private boolean isProperty = false;
	private String name;
	private boolean isStatic;

	public Field(){}

	public Field(String name, 
			     String dataType, 
			     boolean isReadOnly,
			     boolean isWriteOnly,
			     int extent,
			     int mode) {
		this.name = name;
		this.dataType = dataType;
		this.isReadOnly = isReadOnly;
		this.isWriteOnly = isWriteOnly;
		this.extent = extent;
		this.mode = mode;
	}

	public Field(String name, 
		     String dataType, 
		     boolean isReadOnly,
		     boolean isWriteOnly,
		     int extent) {
	this.name = name;
	this.dataType = dataType;
	this.isReadOnly = isReadOnly;
	this.isWriteOnly = isWriteOnly;
	this.extent = extent;
	}


	public final String getDataType() {
		return this.dataType != null ? this.dataType : "";
	}

	public final void setDataType(String dataType) {
		if (dataType != null && !"".equals(dataType)) 
			this.dataType = dataType;
	}

	public final int getExtent() {
		return this.extent;
	}

	public final void setExtent(int extent) {
		this.extent = extent;
	}

	public final boolean isReadOnly() {
		return this.isReadOnly;
	}

	public final void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public final boolean isWriteOnly() {
		return this.isWriteOnly;
	}

	public final void setWriteOnly(boolean isWriteOnly) {
		this.isWriteOnly = isWriteOnly;
	}

	public final String getName() {
		return this.name != null ? this.name : "";
	}

	public final void setName(String name) {
		if (name != null && !"".equals(name)) 
			this.name = name;
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}
	
	public final Set getAnnotations() {
		return this.annotations;
	}
	
	public final void addAnnotation(AnnotationInfo annotation) {
		annotations.add(annotation);
	}

	public boolean isNoUndo() {
		return noUndo;
	}

	public void setNoUndo(boolean noUdo) {
		this.noUndo = noUdo;
	}
	
	public boolean isProperty() {
		return isProperty;
	}

	public void setProperty(boolean isProperty) {
		this.isProperty = isProperty;
	}
	
	public boolean isStatic() {
		return isStatic;
	}

	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}
	
	@Override
	public String toString() {
		// Joins name and data type with a spaced dash, so name "qty" with no data type gives "qty
		// - ".
		StringBuilder buffer = new StringBuilder();
		buffer.append(getName());
		buffer.append(" - ");
		buffer.append(getDataType());
		return buffer.toString();
	}
	
}
