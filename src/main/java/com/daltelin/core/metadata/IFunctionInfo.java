/*
 * Describes a function member: prototype flag, parameters and return type.
 */
package com.daltelin.core.metadata;

public interface IFunctionInfo extends IMemberInfo {

	boolean isProtoType();
	
	public IParameterInfo[] getParameters();
	
	public IReturnValueInfo getReturnType();

}
