package com.daltelin.core.reflect;

/**
 * Access and modifier flags of a class member, as passed to EventElement when it is built.
 */
public interface IAccessorInformation
{	/**
	  * If this is a handle to a protected API member, returns true. Returns false if
	  * the reference is not protected
	  */
	 public boolean isProtected();

	 /**
	  * If this is a handle to a public API member, returns true. Returns false if
	  * the reference is not public
	  */
	 public boolean isPublic();

	 /**
	  * If this is a handle to a private API member, returns true. Returns false if
	  * the reference is not private
	  */
	 public boolean isPrivate();

	 /**
	  * @return true if the given member is static
	  */
	 public boolean isStatic();

	 /**
	  * @return true if the given member is abstract
	  */
	 public boolean isAbstract();
	 
}
