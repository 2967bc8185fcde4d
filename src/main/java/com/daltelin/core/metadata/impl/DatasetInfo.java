/*
 * Holds the metadata for one dataset member: its buffer names, the resolved buffer infos, and its
 * data relations. Each array passes through CorePdtUtil.cloneArray when it is set and again when
 * it is read. The getters return empty arrays rather than null. accept visits the dataset first,
 * then every buffer, then every relation, and stops as soon as the visitor reports it is done.
 * Equality and hashing use the name, the buffer names and the relations, but not the resolved
 * buffers.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

import org.eclipse.core.runtime.Assert;

/**
 * Default implementation of {@link IDatasetInfo}
 */
public class DatasetInfo extends MemberInfo implements IDatasetInfo {

	private static final long serialVersionUID = 1L;
	
	private String[] bufferNames;
	/**
	 * Filled separately from bufferNames through setBufferInfos, and ignored by equals, hashCode
	 * and toString.
	 */
	private IBufferInfo[] buffers;
	
	private IDataRelationInfo[] dataRelations;
	
	/**
	 * Set to true only by setBufferInfos, and never reset here, so it records whether the buffer
	 * infos have ever been supplied.
	 */
	private boolean isBuffersUpdated = false;

	/**
	 * Constructor for DatasetInfo.
	 * @param parentCodeElementInfo
	 */
	public DatasetInfo(ICodeElementInfo parentCodeElementInfo) {
		super(parentCodeElementInfo);
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IDatasetInfo#getBufferNames()
	 */
	@Override
	public String[] getBufferNames() {
		// An unset list yields a fresh empty array, while the other getters hand back shared empty
		// constants from CodeInfoUtil.
		if (bufferNames == null) return new String[0];
		return CorePdtUtil.cloneArray(bufferNames);
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IDatasetInfo#getBuffers()
	 */
	@Override
	public IBufferInfo[] getBuffers() {
		// A null array and a zero-length array both yield the same shared empty constant, so
		// callers never receive null.
		if (buffers == null || buffers.length == 0) return CodeInfoUtil.EMPTY_BUFFERINFOS;
		return CorePdtUtil.cloneArray(buffers);
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IDatasetInfo#getRelations()
	 */
	@Override
	public IDataRelationInfo[] getRelations() {
		if (dataRelations == null || dataRelations.length == 0) return CodeInfoUtil.EMPTY_DATARELATIONINFOS;
		
		return CorePdtUtil.cloneArray(dataRelations);
	}
	
	public void setBufferInfos(IBufferInfo[] buffers) {
		// Eclipse's Assert throws an AssertionFailedException for null, so an absent list must be
		// passed as an empty array instead.
		Assert.isNotNull(buffers);
		
		this.buffers = CorePdtUtil.cloneArray(buffers);
		
		isBuffersUpdated = true;
	}
	
	public void setBufferNames(String[] bufferNames) {
		Assert.isNotNull(bufferNames);
		
		this.bufferNames = CorePdtUtil.cloneArray(bufferNames);
	}
	
	public void setDataRelations(IDataRelationInfo[] dataRelations) {
		Assert.isNotNull(dataRelations);
		
		this.dataRelations = CorePdtUtil.cloneArray(dataRelations);
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.ICodeElementInfo#getType()
	 */
	@Override
	public int getType() {
		return DATASET;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.ICodeElementInfo#accept(com.daltelin.core.metadata.IOpenEdgeElementVisitor)
	 */
	@Override
	public void accept(IOpenEdgeElementVisitor visitor) {
		// The order is the dataset node, then its buffers, then its relations, and isDone is
		// checked before each step so a visitor can stop the walk midway.
		if (visitor.isDone()) return;
		
		boolean visitChildren = visitor.visit(this);
		// A false result from visit skips all children but still counts as a completed visit of
		// the dataset itself.
		if (!visitChildren || visitor.isDone()) return;
		
		// Iterating getBuffers rather than the field means an unset array is walked as an empty
		// one.
		for (IBufferInfo info : getBuffers()) {
			if (visitor.isDone()) return;
			
			info.accept(visitor);
		}
		
		for (IDataRelationInfo info : getRelations()) {
			if (visitor.isDone()) return;
			
			info.accept(visitor);
		}
	}

	@Override
	public IElementDescriptor getDescription() {
		// The label is just the name, and the full description is the toString text with the
		// buffer list.
		ElementDescriptor elementDescriptor = new ElementDescriptor(getName(), toString());
		
		return elementDescriptor;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object otherObject) {
		if (this == otherObject) return true;
		if (otherObject == null) return false;
		if (!(otherObject instanceof IDatasetInfo)) return false;
		
		IDatasetInfo otherDataset = (IDatasetInfo)otherObject;
		
		if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherDataset.getName())) return false;
		// Arrays.equals is order-sensitive and compares element by element, and because the
		// getters turn null into empty arrays, an unset list equals an empty one.
		if (!Arrays.equals(getBufferNames(), otherDataset.getBufferNames())) return false;
		if (!Arrays.equals(getRelations(), otherDataset.getRelations())) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		// The hash sums the name hash, 13 times each buffer-name hash and 17 times each relation
		// hash, so for buffers a and b it is h(name) + 13·h(a) + 13·h(b), with int overflow
		// wrapping silently.
		int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
		if (this.bufferNames != null) {
			for (String bufferName : this.bufferNames) {
				hash += CorePdtUtil.normalizeABLIdentifier(bufferName).hashCode() * 13;
			}
		}
		if (this.dataRelations != null) {
			for (IDataRelationInfo relation : this.dataRelations) {
				hash += relation.hashCode() * 17;
			}
		}
		return hash;
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append(getName());
		buffer.append(" for buffers [");
		CodeInfoUtil.fillArrayString(buffer, bufferNames);
		buffer.append("]");
		
		return buffer.toString();
	}
	
	/**
	 * Lets callers tell whether the buffer infos were filled in, since getBuffers looks the same
	 * for an unset array as for an empty one.
	 */
	public boolean isBuffersUpdated() {
		return isBuffersUpdated;
	}
}
