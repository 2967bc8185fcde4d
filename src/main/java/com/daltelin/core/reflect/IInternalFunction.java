/*
 * Extends the internal procedure view with a return type and an extent.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.IDataType;

public interface IInternalFunction extends IInternalProcedure
{
	public IDataType getReturnType();
	public int getExtent();
}
