package com.daltelin.core.metadata;

import com.daltelin.core.reflect.IParameter;

/**
 * Reflect-side parameter whose type and mode are plain strings. Its getters return "" instead of
 * null.
 */
public class Parameter extends AbstractParameter implements IParameter 
{
	private String name;
	private String dataType;
	private String mode;
	private int extent ;
	private boolean isClassDataType;
	
	private ParameterType paramType = ParameterType.VARIABLE;
	
	/**
	 * Defaults are mode INPUT, extent 0 and kind VARIABLE.
	 */
	public Parameter(String name, String dataType)
	{		
		this(name, dataType, "INPUT");
	}

	public Parameter(String name, String dataType, String mode)
	{		
		this(name, dataType, mode, 0);
	}

	public Parameter(String name, String dataType, String mode, int extent)
	{		
		// A data type that DataTypes does not know is treated as a class type.
		this(name, dataType, DataTypes.getDataType(dataType) == null, mode, extent, ParameterType.VARIABLE);
	}
		
	public Parameter(String name, String dataType, boolean classDataType, String mode, int extent, ParameterType paramType)
	{		
		this.name = name;
		this.dataType = dataType;
		this.isClassDataType = classDataType;
		this.mode = mode;
		this.extent = extent;
		this.paramType = paramType;
	}
		
	@Override
	public String getDataType()
	{
		return dataType == null ? "" : dataType;
	}

	@Override
	public int getExtent()
	{
		return extent;
	}

	@Override
	public String getMode()
	{
		return mode == null ? "" : mode;
	}

	@Override
	public String getName()
	{
		return name == null ? "" : name;
	}
	
	@Override
	public boolean isClassDataType()
	{
		return isClassDataType;
	}

	/**
	 * Two Parameter(s) are equal if they have the same parameter type and
	 * dataType string; depending on the parameter type, mode, extent or
	 * name are compared as well
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof IParameter) 
		{
			IParameter p = (IParameter)o;
			// The data type strings are compared case-sensitively, while the HANDLE test below
			// ignores case.
			if (p.getParameterType() != this.getParameterType()
					|| !p.getDataType().equals(getDataType()))
				return false;
			if (this.getParameterType() == ParameterType.BUFFER)
			{
				//We know that it's of type buffer as its type and dataType
				//are the same - they're the same
				return true;
			}
			if (this.getParameterType() == ParameterType.TABLE
					|| this.getParameterType() == ParameterType.DATASET)
			{
				//We know that it's of table or dataset as type and dataType
				//are the same - both could be handle, table or dataset
				if ("HANDLE".equalsIgnoreCase(this.dataType))
				{
					return p.getMode().equals(getMode());
				}
				//Now, we're left with tables and datasets - so match the mode & name
				return p.getMode().equals(getMode()) && p.getName().equals(getName());
			}
			
			return (p.getExtent() == this.getExtent() &&
				p.getMode().equals(getMode()));
		}
		return false;
	}
	
	/**
	 * The hash code of the Parameter is the sum of the hash code of the
	 * dataType and the ordinal of the parameter type, plus the hash code of
	 * the mode and the extent where equals compares them
	 */
	@Override
	public int hashCode() 
	{
		// For each kind, hashCode uses only fields that equals also compares, so equal parameters
		// hash alike. The name is left out, which only adds collisions among tables and datasets.
		int hash = this.getDataType().hashCode() + this.getParameterType().ordinal();
		if (this.getParameterType() == ParameterType.BUFFER)
			return hash;
		hash += this.getMode().hashCode();
		if (this.getParameterType() == ParameterType.TABLE
				|| this.getParameterType() == ParameterType.DATASET)
			return hash;
		return hash + this.getExtent();
	}

	public void setParameterType(ParameterType paramType)
	{
		this.paramType = paramType;
	}

	@Override
	public ParameterType getParameterType()
	{
		return paramType;
	}
}
