/*
 * Declares read access to a parameter's name, mode, extent, data type name, parameter type and
 * class-type flag, with three mode strings as constants.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.ParameterType;

public interface IParameter
{
	public static final String MODE_INPUT = "INPUT";
	public static final String MODE_OUTPUT = "OUTPUT";
	public static final String MODE_INPUT_OUTPUT = "INPUT-OUTPUT";
	
	public String getName();
	public String getMode();
	public int getExtent();
	public String getDataType();
	public ParameterType getParameterType();
	public boolean isClassDataType();
}
