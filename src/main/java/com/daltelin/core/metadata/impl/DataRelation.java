/*
 * Describes a relation between a parent and a child buffer, the field pairs that join them and a
 * recursive flag. Field pairs pass through CorePdtUtil.cloneArray on the way in and out, and a
 * missing or empty list comes back as the shared empty array from CodeInfoUtil. Equality and
 * hashing use the relation and buffer names as ABL identifiers plus the field pairs; the recursive
 * flag takes part in neither.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IFieldPairInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

/**
 * DataRelation
 * 
 */

public class DataRelation extends CodeElementInfo implements IDataRelationInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Both buffer names start empty rather than null, so equals and hashCode get text for them
	 * unless a setter stores null.
	 */
	private String childBufferName = ""; //$NON-NLS-1$
	private IFieldPairInfo[] fieldPairs;
	private String name;
	private String parentBufferName = ""; //$NON-NLS-1$
	private boolean isRecursive = false;

	/**
	 * 
	 * @param parentCodeElementInfo
	 */
	public DataRelation( ICodeElementInfo parentCodeElementInfo ) {
		super( parentCodeElementInfo );
	}

	public String getChildBufferName() {
		return this.childBufferName;
	}

	public IFieldPairInfo[] getFieldPairs() {
		// A null or zero-length array both come back as the shared empty array, so callers never
		// receive null.
		if (this.fieldPairs == null || this.fieldPairs.length == 0)
			return CodeInfoUtil.EMPTY_FIELDPAIRINFOINFOS;
		else
			return CorePdtUtil.cloneArray(this.fieldPairs);
	}

	public String getName() {
		return this.name;
	}

	public String getParentBufferName() {
		return this.parentBufferName;
	}

	@Override
	public void accept( IOpenEdgeElementVisitor visitor ) {
		if ( !visitor.isDone()) {
			visitor.visit( this );
		}
	}

	public void setChildBufferName( String childBufferName ) {
		this.childBufferName = childBufferName; 
	}

	public void setFieldPairInfos( IFieldPairInfo[] fieldPairInfos ) {
		this.fieldPairs = CorePdtUtil.cloneArray( fieldPairInfos ); 
	}

	public void setName( String name ) {
		this.name = name;  	  
	}

	public void setParentBufferName( String parentBufferName ) {
		this.parentBufferName = parentBufferName;
	}

	public int getType() {
		return DATA_RELATION;
	}

	public IElementDescriptor getDescription() {
		// The descriptor pairs the plain name with the full toString text.
		ElementDescriptor elementDescriptor = new ElementDescriptor( this.name, toString());
		return elementDescriptor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals( Object otherObject ) {
		if ( this == otherObject ) {
			return true;
		}
		if ( otherObject == null ) {
			return false;
		}
		if ( !(otherObject instanceof IDataRelationInfo)) {
			return false;
		}
		IDataRelationInfo otherRelation = (IDataRelationInfo) otherObject;
		if ( !CorePdtUtil.equivalentABLIdentifier(getName(), otherRelation.getName())) {
			return false;
		}
		if ( !CorePdtUtil.equivalentABLIdentifier(getChildBufferName(), otherRelation.getChildBufferName())) {
			return false;
		}
		if ( !CorePdtUtil.equivalentABLIdentifier(getParentBufferName(), otherRelation.getParentBufferName())) {
			return false;
		}
		// Field pairs must match element by element in the same order, each compared with its own
		// equals; two relations without pairs match because both sides yield the shared empty
		// array.
		return Arrays.equals(getFieldPairs(), otherRelation.getFieldPairs());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
		hash += CorePdtUtil.normalizeABLIdentifier(getParentBufferName()).hashCode() * 11;
		hash += CorePdtUtil.normalizeABLIdentifier(getChildBufferName()).hashCode() * 17;
		// Each pair adds its hash times 13; addition makes the sum independent of pair order,
		// while equals still requires the same order.
		if ( this.fieldPairs != null ) {
			for ( IFieldPairInfo fieldPair : this.fieldPairs ) {
				hash += fieldPair.hashCode() * 13;
			}
		}
		return hash;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(getName());
		buffer.append(" child buffer:"); //$NON-NLS-1$
		buffer.append(getChildBufferName());
		buffer.append(" parent buffer:"); //$NON-NLS-1$
		buffer.append(getParentBufferName());
		buffer.append(" field pairsp[");
		// Without pairs the text still ends in an empty bracket pair.
		if ( this.fieldPairs != null ) {
			CodeInfoUtil.fillArrayString(buffer, this.fieldPairs);
		}
		buffer.append("]");
		return buffer.toString();
	}

	public boolean isRecursive() {
		return this.isRecursive;
	}

	public void setRecursive(boolean isRecursive) {
		this.isRecursive = isRecursive;
	}
}
