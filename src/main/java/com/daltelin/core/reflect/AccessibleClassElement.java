/*
 * Class element whose visibility, static and abstract queries all delegate to the accessor given
 * at construction.
 */
package com.daltelin.core.reflect;

public abstract class AccessibleClassElement extends OO4GLClassElement
{

	/**
	 * Not null-checked; every query below throws NullPointerException if it is null.
	 */
	protected IAccessorInformation accessor;

	protected AccessibleClassElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea);
		this.accessor = accessor;
	}

	public boolean isProtected()
	{
		return accessor.isProtected();
	}

	public boolean isPublic()
	{
		return accessor.isPublic();
	}

	public boolean isPrivate()
	{
		return accessor.isPrivate();
	}

	public boolean isStatic()
	{
		return accessor.isStatic();
	}

	public boolean isAbstract()
	{
		return accessor.isAbstract();
	}

}
