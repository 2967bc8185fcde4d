package com.daltelin.core.metadata;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so implementations must keep their fields serializable.
 */
public interface IDataType extends Serializable {
	
	public static final int INDEFINITE_EXTENT = -1;
	/**
	 * INDEFINITE_EXTENT and EXTENT_NONE match the -1 and 0 described in IParameterInfo.getExtent.
	 */
	public static final int EXTENT_NONE = 0;
	/**
	 * This value is positive, so an extent > 0 test alone counts it as a definite size.
	 */
	public static final int INTERNAL_INDEFINITE_EXTENT = 32769;
	
	public String getDataTypeName();
	
	public boolean isScalar();
	
	/**
	 * Returns an IDataType, not a String.
	 */
	public IDataType getScalarTypeName();
	
	public ITypeInfo getObjectType();
	
	public IDataType getCLRType();
	
	public boolean hasChildren();
	
	public List<IDataType> getChildren();
	
	public String getDotNetName();
	
	//
	// .NET specific information methods
	//
	
	public String getBaseTypeName();
	
	public boolean isInnerTypeName();
	
	public IDataType getOuterTypeName();
	
	public IDataType getInnerTypeName();
	
	//
	// Generics specific information methods
	//
	
	public String getGenericTypeName();
	
	public List<IDataType> getTypeArguments();
	
	
	/**
	 * The flag selects the form of the name used in a parameter context.
	 */
	public String getABLName(boolean isAblParameter);
	
	/**
	 * Returns the default value for this data type.
	 * 
	 * @return default value of an instance of type {@link IDataType}, or null if the
	 *         data type has no default value.
	 */
	public Object getDefaultValue();

}
