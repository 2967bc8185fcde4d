/*
 * Stores four modifier flags, fixed at construction, and answers visibility queries from them.
 * Private is not stored but derived from the other two flags.
 */
package com.daltelin.core.reflect;

public class AccessorInformation implements IAccessorInformation
{

	private boolean ispublic;
	private boolean isprotected;
	private boolean isstatic;
	private boolean isAbstract;

	protected AccessorInformation(boolean ispublic, boolean isprotected, boolean isstatic,
			boolean isAbstract)
	{
		this.ispublic = ispublic;
		this.isprotected = isprotected;
		this.isstatic = isstatic;
		this.isAbstract = isAbstract;
	}

	@Override
	public boolean isProtected()
	{
		return isprotected;
	}

	@Override
	public boolean isPublic()
	{
		return ispublic;
	}

	@Override
	public boolean isPrivate()
	{
		// Private means neither protected nor public. Both false gives true; either one true gives
		// false.
		return (!(isProtected() || isPublic()));
	}

	@Override
	public boolean isStatic()
	{
		return isstatic;
	}

	@Override
	public boolean isAbstract()
	{
		return isAbstract;
	}

}
