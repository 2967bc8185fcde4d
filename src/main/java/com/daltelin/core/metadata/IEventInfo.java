/*
 * Extends method info with signature and delegate flags and the delegate's data type.
 */
package com.daltelin.core.metadata;

public interface IEventInfo extends IMethodInfo{
	
	boolean isSignature();
	
	boolean isDelegate();
	
	IDataType getDelegateDataType();
	
}
