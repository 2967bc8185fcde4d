/*
 * Holds the metadata for a table index: its name, its entries, and its primary, unique, word-index
 * and use-index flags. A missing name reads as an empty string and missing entries as a shared
 * empty array. accept visits the index and then each entry, stopping once the visitor reports it
 * is done. equals compares the primary and unique flags, the name and the entries in order.
 * hashCode adds a flag tier to the name and entry hashes.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IIndexEntryInfo;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

/**
 * Default implementation of {@link IIndexInfo}
 */
public class Index extends CodeElementInfo implements IIndexInfo {

	private static final long serialVersionUID = 1L;

	private IIndexEntryInfo[] indexEntries;

	private String name;

	private boolean isPrimary;

	private boolean isUnique;

	private boolean isWordIndex;
	
	/**
	 * use index flag, by default not used
	 */
	private boolean useIndex;

	public void setUseIndex(boolean useIndex)
	{
		this.useIndex = useIndex;
	}

	/**
	 * Constructor for Index.
	 * 
	 * @param parent
	 */
	public Index(ICodeElementInfo parent) {
		super(parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.core.metadata.IIndexInfo#getEntries()
	 */
	@Override
	public IIndexEntryInfo[] getEntries() {
		// Unset entries yield the shared empty constant, so callers and accept never see null.
		return (indexEntries == null ? CodeInfoUtil.EMPTY_INDEXENTRYINFOS : CorePdtUtil.cloneArray(indexEntries));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.core.metadata.IIndexInfo#getName()
	 */
	@Override
	public String getName() {
		// A null name is reported as an empty string, which equals and hashCode also rely on.
		return (name == null ? "" : name); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.core.metadata.IIndexInfo#isPrimary()
	 */
	@Override
	public boolean isPrimary() {
		return isPrimary;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.core.metadata.IIndexInfo#isUnique()
	 */
	@Override
	public boolean isUnique() {
		return isUnique;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.core.metadata.IIndexInfo#isWordIndex()
	 */
	@Override
	public boolean isWordIndex() {
		return isWordIndex;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.core.metadata.ICodeElementInfo#accept(com.daltelin.core.metadata.IOpenEdgeElementVisitor)
	 */
	@Override
	public void accept(IOpenEdgeElementVisitor visitor) {
		if (visitor.isDone()) return;

		boolean visitChildren = visitor.visit(this);
		if (!visitChildren || visitor.isDone()) return;

		// Walking getEntries rather than the field means an unset array is treated as empty.
		for (IIndexEntryInfo info : getEntries()) {
			if (visitor.isDone()) return;

			info.accept(visitor);
		}
	}

	/**
	 * sets {@link IIndexEntryInfo}
	 */
	public void setIndexEntries(IIndexEntryInfo[] indexEntries) {
		this.indexEntries = CorePdtUtil.cloneArray(indexEntries);
	}

	/**
	 * sets primary
	 */
	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	/**
	 * Set unique
	 */
	public void setUnique(boolean isUnique) {
		this.isUnique = isUnique;
	}

	/**
	 * Set word index
	 */
	public void setWordIndex(boolean isWordIndex) {
		this.isWordIndex = isWordIndex;
	}

	/**
	 * set the name
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getType() {
		return INDEX;
	}

	@Override
	public IElementDescriptor getDescription() {
		// This reads the field rather than getName, so an unset name appears as the text null in
		// the label.
		ElementDescriptor elementDescriptor = new ElementDescriptor("Index : " + name, toString());

		return elementDescriptor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof IIndexInfo)) return false;

		IIndexInfo otherIndex = (IIndexInfo)obj;

		// The word-index and use-index flags are not part of the comparison.
		if (isPrimary() != otherIndex.isPrimary()) return false;
		if (isUnique() != otherIndex.isUnique()) return false;
		if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherIndex.getName())) return false;

		return Arrays.equals(getEntries(), otherIndex.getEntries());
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();

		// Only one tier is added, with primary taking precedence: a primary word index adds 1, a
		// non-primary word index adds 2, and anything else adds 3. The unique flag plays no part.
		if (isPrimary()) hash += 1;
		else if (isWordIndex()) hash += 2;
		else hash += 3;

		if (this.indexEntries != null) {
			for (IIndexEntryInfo entry : this.indexEntries) {
				hash += entry.hashCode() * 17;
			}
		}

		return hash;
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		buffer.append(getName());
		buffer.append(" ");

		// Only one keyword is printed, in the order primary, unique, word index, so an index that
		// is both primary and unique shows only PRIMARY.
		if (isPrimary()) buffer.append("PRIMARY");
		else if (isUnique()) buffer.append("UNIQUE");
		else if (isWordIndex()) buffer.append("WORD-INDEX");

		buffer.append(" ");

		// The ENTRIES section appears only when entries were set, so an unset index prints as its
		// name, its keyword and a trailing space.
		if (indexEntries != null) {
			buffer.append("ENTRIES[");
			CodeInfoUtil.fillArrayString(buffer, indexEntries);
			buffer.append("]");
		}

		return buffer.toString();
	}
	@Override
	public boolean isUseIndex() {
		return useIndex;
	}
}
