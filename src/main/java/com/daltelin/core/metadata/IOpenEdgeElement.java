package com.daltelin.core.metadata;

import java.io.Serializable;

/**
 * A OpenEdge Element is an abstraction used to represent OpenEdge constructs (such as
 * types or procedures) that are separate resources, source code elements
 * (such as methods and fields), and non-code resources. Elements are used
 * when refering to the corresponding element during a search or find operation, 
 * or when trying to access a particular property of that element.
 */
public interface IOpenEdgeElement extends Serializable {

	// special element types
	/** Used as the element type for the root of the model */
	public static final int MODEL_ROOT = 1555;
	/** Used as the element type for a OpenEdge Project */
	public static final int PROJECT = 1556;

	/**
	 * -1 lies outside every element type below, so it never equals a real getType value.
	 */
	public static final int ANY_ELEMENT = -1;

	/**
	 * Element types run from 1 to 35 without gaps; a new one must take an unused value so getType
	 * stays unambiguous.
	 */
	public static final int CODE_MODEL = 1;

	public static final int LIBRARY = 2;
	
	public static final int PACKAGE = 3;
	
	public static final int PROCEDURE_FOLDER = 4;
	
	public static final int PROCEDURE = 5;
	
	public static final int TYPE = 6;

	public static final int FUNCTION = 7;
	
	public static final int METHOD = 8;
	
	public static final int PROPERTY = 9;
	
	public static final int VARIABLE = 10;
	
	public static final int HANDLE = 11;

	public static final int WIDGET = 12;
	
	public static final int TEMP_TABLE = 13;
	
	public static final int WORK_TABLE = 14;
	
	public static final int FRAME = 15;
	
	public static final int BROWSE = 16;
	
	public static final int QUERY = 17;
	
	public static final int STREAM = 18;
	
	public static final int BUFFER = 19;
	
	public static final int DATASET = 20;
	
	public static final int DATA_SOURCE = 21;
	
	public static final int TRIGGER = 22;
	
	public static final int TABLE = 23;
	
	public static final int COLUMN = 24;
	
	public static final int INDEX = 25;
	
	public static final int ATTRIBUTE = 26;
	
	public static final int ANNOTATION = 27;
	
	public static final int ANNOTATION_ATTRIBUTE = 28;
	
	public static final int EVENT = 29;
	
	public static final int BUFFER_REFERENCE = 30;
	
	public static final int DATA_RELATION = 31;
	
	public static final int FIELD_PAIR = 32;
	
	public static final int INDEX_ENTRY = 33;
	
	public static final int PARAMETER = 34;
	
	public static final int RETURN_VALUE = 35;
	
	/**
	 * Returns the kind of element that this element is, as per one of the element
	 * type constants in this interface.
	 */
	int getType();

	/**
	 * Accepts the given visitor on this element.
	 */
	void accept(IOpenEdgeElementVisitor visitor);

}
