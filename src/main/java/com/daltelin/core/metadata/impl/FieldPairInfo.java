/*
 * Models one field pair inside a data relation, linking a field of the parent buffer to a field of
 * the child buffer. Both field names are stored as plain strings. They are resolved to column
 * infos only on request, by reading the buffer names from the owning relation and looking those
 * buffers up in the code container. Equality and hashing use only the two names.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IFieldPairInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.ITableInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

/**
 * Default implementation of {@link IFieldPairInfo}
 */
public class FieldPairInfo extends CodeElementInfo implements IFieldPairInfo {

	private static final long serialVersionUID = 1L;

		
	/**
	 * Kept as names only; the column infos are looked up again on each call to getChildField or
	 * getParentField.
	 */
	private String childFieldName;

	private String parentFieldName;

	/**
	 * Constructor for FieldPairInfo.
	 * @param parent
	 */
	public FieldPairInfo(ICodeElementInfo parent, String parentFiledName, String childFiledName) {
		// The parent field name comes before the child field name in the argument list.
		super(parent);
		
		this.parentFieldName = parentFiledName;
		this.childFieldName = childFiledName;
	}
	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IFieldPairInfo#getChildField()
	 */
	@Override
	public IColumnInfo getChildField() {
		ICodeElementInfo parent = getParent();
		// Resolution works only when the direct parent is a DATA_RELATION element; any other
		// parent yields null.
		if (parent == null || parent.getType() != DATA_RELATION) return null;
		
		IDataRelationInfo dataRelation = (IDataRelationInfo)parent;
		
		String bufferName = dataRelation.getChildBufferName();
		
		// The child field is looked for among the columns of the relation's child buffer.
		return findColumn(bufferName, childFieldName);
	}

	@Override
	public String getChildFieldName() {
		return childFieldName;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IFieldPairInfo#getParentField()
	 */
	@Override
	public IColumnInfo getParentField() {
		ICodeElementInfo parent = getParent();
		if (parent == null || parent.getType() != DATA_RELATION) return null;
		
		IDataRelationInfo dataRelation = (IDataRelationInfo)parent;
		
		String bufferName = dataRelation.getParentBufferName();
		
		return findColumn(bufferName, parentFieldName);
	}
	
	/**
	 * Returns null as soon as any link is missing: either name, the container, the buffer, its
	 * table, or a matching column.
	 */
	private IColumnInfo findColumn(String bufferName, String fieldname) {
		if (bufferName == null || fieldname == null) return null;
		
		ICodeContainerInfo container = getCodeContainer();
		if (container == null) return null;
		
		// Only the first buffer found under that name is used, and any later matches are ignored.
		ICodeElementInfo[] buffers = container.findMembers(bufferName, BUFFER);
		if (buffers.length == 0) return null;
		
		IBufferInfo buffer = (IBufferInfo)buffers[0];
		
		ITableInfo table = buffer.getTable();
		if (table == null) return null;
		
		for (IColumnInfo column : table.getColumns()) {
			// The first column whose name is an equivalent ABL identifier wins.
			if (CorePdtUtil.equivalentABLIdentifier(column.getName(), fieldname)) return column;
		}
		
		return null;
	}

	@Override
	public String getParentFieldName() {
		return parentFieldName;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.ICodeElementInfo#accept(com.daltelin.core.metadata.IOpenEdgeElementVisitor)
	 */
	@Override
	public void accept(IOpenEdgeElementVisitor visitor) {
		if (visitor.isDone()) return;
		
		// A field pair has no children, so the visitor's result is ignored.
		visitor.visit(this);
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.ICodeElementInfo#getType()
	 */
	@Override
	public int getType() {
		return FIELD_PAIR;
	}

	@Override
	public IElementDescriptor getDescription() {
		ElementDescriptor elementDescriptor = new ElementDescriptor(toString());
		
		return elementDescriptor;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof IFieldPairInfo)) return false;
		
		IFieldPairInfo otherPair = (IFieldPairInfo)obj;
		
		// The owning relation is not compared, so pairs with the same two names under different
		// relations are equal.
		if (!CorePdtUtil.equivalentABLIdentifier(getChildFieldName(), otherPair.getChildFieldName())) return false;
		if (!CorePdtUtil.equivalentABLIdentifier(getParentFieldName(), otherPair.getParentFieldName())) return false;
		
		return true;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The formula is h(child) + 23·h(parent), so swapping the two names usually changes the
		// hash.
		return CorePdtUtil.normalizeABLIdentifier(getChildFieldName()).hashCode() + (CorePdtUtil.normalizeABLIdentifier(getParentFieldName()).hashCode() * 23);
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The child name comes first, so a pair created with parent "CustNum" and child
		// "OrderCust" prints as "OrderCust-CustNum".
		return getChildFieldName() + "-" + getParentFieldName();	
	}
}
