package com.daltelin.core.ooabl.model;

/**
 * LIBRARY and OBRESOURCE share 0, and NAMESPACE and PACKAGE share 4. These pairs cannot be told
 * apart by value.
 */
public interface IElementType {

	/**
	 * Represents a resource.
	 */
	public static final int OBRESOURCE = 0;

	/**
	 * Represents a library.
	 */
	public static final int LIBRARY = 0;

	/**
	 * Represents the event element
	 */
	public static final int EVENT = 1;

	/**
	 * Represents the field element
	 */
	public static final int FIELD = 2;

	/**
	 * Represents the method element
	 */
	public static final int METHOD = 3;

	/**
	 * Represents the namespace element
	 */
	public static final int NAMESPACE = 4;

	/**
	 * Represents the package element
	 */
	public static final int PACKAGE = 4;

	/**
	 * Represents the property element
	 */
	public static final int PROPERTY = 5;

	/**
	 * Represents the type element
	 */
	public static final int TYPE = 6;

}
