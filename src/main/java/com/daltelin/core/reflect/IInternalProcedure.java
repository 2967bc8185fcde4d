/*
 * Declares a name, parameters, a private flag and checks for function, procedure or main kind.
 */
package com.daltelin.core.reflect;

public interface IInternalProcedure
{
	public String getName();
	public IParameter[] getParameters();
	public boolean isPrivate();
	public boolean isFunction();
	public boolean isProcedure();
	public boolean isMain();
}
