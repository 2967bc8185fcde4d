package com.daltelin.core.dataaccess;

/**
 * Encapsulates the object ID of a record. ObjectID uniquely identifies a particular record.
 */
public interface IObjectID {

	/**
	 * A way to get the object ID value without knowing its representation. UUID could use a string for example.
	 * 
	 * @return The object ID internal value in a POJO representation
	 */
	public Object getValue();

	/**
	 * Tells if the object ID internal value is set. There is no guarantee that the object ID represents a value that
	 * uniquely identifies a record in the database, neither there is a guarantee that a valid object ID will
	 * actually allow identifying a record in the database. This method only makes sure that there is a valid internal
	 * value for this object ID. All in all, isSet() only says "I have something".
	 * 
	 * @return true if the object ID has a valid internal value, false otherwise.
	 */
	public boolean isSet();

	/**
	 * Compares this object ID internal value to the internal value represented by the given object ID parameter.
	 * This method only deals with the value assigned to the object ID, not the record it points to in the DBMS.
	 * 
	 * @param objectID
	 *            the other object ID to compare with
	 * @return true if both object IDs are set and refer to the same internal value, false otherwise
	 */
	public boolean equals(IObjectID objectID);

	/**
	 * Obtains the object ID value, which may take time to generate. After this method has been called once,
	 * getValue() and isSet() must return consistent values.
	 * 
	 * @return true if a valid ID could be retrieved, false otherwise (see isSet()).
	 */
	public boolean retrieveValue();
	

}
