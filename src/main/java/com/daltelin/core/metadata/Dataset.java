/*
 * Holds one dataset definition as mutable metadata: its name, its buffer names, a set of relations
 * between buffers, an integer mode and a static flag. The name and buffer-name setters ignore null
 * or empty input, so once a value is set it cannot be cleared. Getters return an empty string or
 * empty array for unset values. Relations live in a set created on first add and are returned as a
 * new array on each call.
 */
package com.daltelin.core.metadata;

import java.util.HashSet;
import java.util.Set;

public class Dataset {
	
	/**
	 * Stored as passed in, and getBufferNames returns this same array, so a caller that changes
	 * its elements changes the dataset.
	 */
	private String[] bufferNames;
	private Set relations;
	private String name;
	/**
	 * Defaults to 0; setMode stores any value without a check.
	 */
	private int mode = 0;
	private boolean isStatic = false;

	public Dataset(){}
	
	public final String [] getBufferNames() {
		return this.bufferNames != null ? this.bufferNames : new String[0] ;
	}

	public final void setBufferNames(String [] bufferNames) {
		if (bufferNames != null && bufferNames.length > 0)
		this.bufferNames = bufferNames;
	}

	public final String getName() {
		return this.name != null ? this.name : "";
	}

	public final void setName(String name) {
		if (name != null && !"".equals(name)) 
			this.name = name;
	}
	
	public final DataRelation [] getRelations() {
		// Array order follows the HashSet, not insertion order. Adding one instance twice yields
		// one entry, because DataRelation defines no equals of its own.
		if (this.relations != null)	return (DataRelation [] ) this.relations.toArray(new DataRelation[this.relations.size()]);
		return new DataRelation[0];
	}
	
	public final void add(DataRelation dataRelation) {
		if (dataRelation != null) {
			// Created only on the first non-null add, so a dataset without relations keeps null
			// here and getRelations returns an empty array.
			if (this.relations == null) { this.relations = new HashSet();}
			this.relations.add(dataRelation);
		}
	}

	static class DataRelation {
		private String name;
		private String parentBufferName;
		private String childBufferNmae;
		private String fieldPair;

		public final String getChildBufferNmae() {
			return this.childBufferNmae != null ? this.childBufferNmae : "";
		}
		public final void setChildBufferNmae(String childBufferNmae) {
			if (childBufferNmae != null && !"".equals(childBufferNmae)) 
				this.childBufferNmae = childBufferNmae;
		}
		public final String getFieldPair() {
			return this.fieldPair != null ? this.fieldPair : "";
		}
		public final void setFieldPair(String fieldPair) {
			if (fieldPair != null && !"".equals(fieldPair)) 
				this.fieldPair = fieldPair;
		}
		public final String getName() {
			return this.name != null ? this.name : "";
		}
		public final void setName(String name) {
			if (name != null && !"".equals(name)) 
				this.name = name;
		}
		public final String getParentBufferName() {
			// Unlike the other getters, returns null rather than an empty string when unset.
			return this.parentBufferName != null ? this.parentBufferName : null;
		}
		public final void setParentBufferName(String parentBufferName) {
			if (parentBufferName != null && !"".equals(parentBufferName)) 
				this.parentBufferName = parentBufferName;
		}
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}
	
	public boolean isStatic() {
		return isStatic;
	}

	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
