/*
 * Represents a non-scalar data type known only by its name: every name-style getter returns that
 * name, isScalar is false, and it has no children, type arguments, inner or outer types. Equality
 * checks scalar status and the ABL name ignoring case against any IDataType, and hashCode ignores
 * case to match. getScalarTypeName searches the ABL built-in types for one whose CLR type has the
 * same name.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Collections;
import java.util.List;

/**
 * Class Data Type
 *
 */
public class DataType implements IDataType {

	private static final long serialVersionUID = 1L;

	private final String dataTypeName;

	/**
	 * Marked transient, so Java serialization leaves it out and it is null after deserialization
	 * until setTypeInfo runs again.
	 */
	private transient ITypeInfo typeInfo = null;

	/**
	 * 
	 * @param dataTypeName
	 */
	public DataType( String dataTypeName ) {
		// A null name is replaced by fixed placeholder text, so the getters and hashCode never see
		// null.
		if (dataTypeName == null)
			this.dataTypeName = "Unknown DataType";
		else
			this.dataTypeName = dataTypeName;
	}

	public ITypeInfo getObjectType() {
		return this.typeInfo;
	}

	public String getDataTypeName() {
		return this.dataTypeName;
	}

	public boolean isScalar() {
		return false;
	}

	/**
	 * 
	 * @param typeInfo
	 */
	public void setTypeInfo( ITypeInfo typeInfo ) {
		this.typeInfo = typeInfo;
	}

	@Override
	public boolean equals( Object obj ) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (obj instanceof IDataType) {
			IDataType dataType = (IDataType) obj;
			// A scalar type never equals this one even with the same name, since isScalar here is
			// always false.
			if (dataType.isScalar() != isScalar()) 
				return false;
			// getABLName(true) here returns the stored name unchanged; comparison ignores case, so
			// Foo and FOO are equal.
			return equivalentABLIdentifier( dataType.getABLName(true), getABLName(true));
		}
		return false;
	}

	@Override
	public int hashCode() {
		return CorePdtUtil.hashCodeIgnoreCase(getDataTypeName());
	}

	@Override
	public String toString() {
		return new StringBuilder("Class Data Type: ").append(getDataTypeName()).toString();
	}

	public IDataType getCLRType() {
		return this;
	}

	public String getABLName( boolean upperCaseNames ) {
		return getDataTypeName();
	}

	public String getBaseTypeName() {
		return getDataTypeName();
	}

	public List<IDataType> getChildren() {
		return Collections.emptyList();
	}

	public String getDotNetName() {
		return getDataTypeName();
	}

	public String getGenericTypeName() {
		return null;
	}

	public IDataType getInnerTypeName() {
		return null;
	}

	public IDataType getOuterTypeName() {
		return null;
	}

	public List<IDataType> getTypeArguments() {
		return Collections.emptyList();
	}

	public boolean hasChildren() {
		return false;
	}

	public boolean isInnerTypeName() {
		return false;
	}

	public IDataType getScalarTypeName() {
		for ( IDataType dataType : DataTypes.ABL_TYPE_NAMES ) {
			IDataType clrType = dataType.getCLRType();
			if (clrType != null) {
				// Returns the first built-in type whose CLR type name matches ignoring case, or
				// null when none matches.
				boolean namesMatch = equivalentABLIdentifier(clrType.getDataTypeName(), getDataTypeName());
				if (namesMatch)
					return dataType;
			}
		}
		return null;
	}

	public Object getDefaultValue() {
		return null;
	}

	private static boolean equivalentABLIdentifier( String name, String otherName ) {
		// Null on either side counts as not equivalent, even when both are null.
		if (name == null || otherName == null) 
			return false;
		else
			return name.equalsIgnoreCase(otherName);
	}
}
