/*
 * Holds the metadata of one column: name, data type, label, extent and an optional column it is
 * defined like. When a like-column is set it supplies the data type and, if the label is still
 * empty, the label. Equality treats names as ABL identifiers through CorePdtUtil and also compares
 * the data type and the like-column; getDescription wraps the toString text of name and ABL type
 * name. Visiting is a single visit call with no children.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

/**
 * Column
 * 
 */

public class Column extends CodeElementInfo implements IColumnInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Left null if never set; getName turns null into an empty string, so equals, hashCode and
	 * toString always get text.
	 */
	private String name;
	private IDataType dataType;
	/**
	 * Defaults to empty; setLikeField copies the like-column's label only while this is still
	 * exactly the empty string.
	 */
	private String likeFieldName = ""; //$NON-NLS-1$
	private String label = ""; //$NON-NLS-1$
	private IColumnInfo likeField;
	private int extent;	

	/**
	 * 
	 * @param parentCodeElementInfo
	 */
	public Column( ICodeElementInfo parentCodeElementInfo ) {
		super( parentCodeElementInfo );
	}

	/**
	 * 
	 * @param parentCodeElementInfo
	 * @param name
	 * @param dataType
	 * @param extent
	 */
	public Column( ICodeElementInfo parentCodeElementInfo, String name, IDataType dataType, int extent ) {
		// Passes a null label, which replaces the empty-string default, so a later setLikeField
		// will not copy a label into this column.
		this( parentCodeElementInfo, name, dataType, null, extent );
	}

	/**
	 * 
	 * @param parentCodeElementInfo
	 * @param name
	 * @param dataType
	 * @param label
	 * @param extent
	 */
	public Column( ICodeElementInfo parentCodeElementInfo, String name, IDataType dataType, String label , int extent ) {
		super( parentCodeElementInfo );
		this.name = name;
		this.dataType = dataType;
		this.label = label;
		this.extent = extent;
	}

	public IDataType getDataType() {
		return dataType;
	}

	public IColumnInfo getLikeField() {
		return likeField;
	}

	public String getName() {
		return (name != null ? name : "");
	}

	/**
	 * A finished visitor is skipped; the result of visit is ignored because a column has nothing
	 * below it.
	 */
	@Override
	public void accept( IOpenEdgeElementVisitor visitor ) {
		if ( !visitor.isDone()) {
			visitor.visit( this );
		}
	}

	public void setDataType( IDataType dataType ) {
		this.dataType = dataType;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public void setLikeFieldName( String likeFieldName ) {
		this.likeFieldName = likeFieldName;
	}

	public String getLikeFieldName() {
		return this.likeFieldName;
	}

	public int getType() {
		return COLUMN;
	}

	public IElementDescriptor getDescription() {
		ElementDescriptor elementDescriptor = new ElementDescriptor( toString());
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
		if ( !(otherObject instanceof IColumnInfo)) {
			return false;
		}
		IColumnInfo otherColumn = (IColumnInfo) otherObject;
		// Names match as ABL identifiers via CorePdtUtil, not by plain String.equals.
		if ( !CorePdtUtil.equivalentABLIdentifier(getName(), otherColumn.getName())) {
			return false;
		}
		if ( this.dataType == null ) {
			if ( otherColumn.getDataType() != null ) {
				return false;
			}
		} else if ( !dataType.equals(otherColumn.getDataType())) {
			return false;
		}
		// Like-columns are compared with their own equals, which follows a chain of like-columns
		// down to its end.
		if ( getLikeField() == null ) {
			if ( otherColumn.getLikeField() != null ) {
				return false;
			}
		} else if ( !getLikeField().equals(otherColumn.getLikeField())) {
			return false;
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Sums the normalized name's hash, the data type's hash times 11 and the normalized
		// like-field name's hash times 17.
		int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
		if ( this.dataType != null ) {
			hash += this.dataType.hashCode() * 11;
		}
		if ( this.likeFieldName != null ) {
			hash += CorePdtUtil.normalizeABLIdentifier(this.likeFieldName).hashCode() * 17;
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
		// Gives the name, a space and the type's ABL name without upper-casing; a column named
		// Total with no data type gives "Total " with the trailing space.
		StringBuilder buffer = new StringBuilder( getName());
		buffer.append(" "); //$NON-NLS-1$
		IDataType dataType = getDataType();
		if ( dataType != null ) {
			buffer.append(dataType.getABLName(false));
		}
		return buffer.toString();
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel( String label ) {
		this.label = label;
	}

	/**
	 * 
	 * @param columnInfo
	 */
	public void setLikeField( IColumnInfo columnInfo ) {
		// columnInfo must not be null, since its label and data type are read. The data type is
		// always overwritten by the like-column's, replacing any type set earlier, and the label
		// is copied only when it is the empty string.
		this.likeField = columnInfo;
		if ( "".equals(this.label)) //$NON-NLS-1$
			this.label = columnInfo.getLabel();
		this.dataType = columnInfo.getDataType();
	}

	public int getExtent() {
		return this.extent;
	}
	
	public void setExtent( int extent ) {
		this.extent = extent;
	}
}
