package com.daltelin.pdt.core.model;

import java.util.Iterator;

/**
 * Model interface that is common to all model objects
 * in the Openedge project structure.
 */
public interface IOpenedgeTreeObject {

	/**
	 * Type of a placeholder child. AbstractOpenedgeTreeObject.addChild does not keep it and only
	 * records that children are to be loaded later through loadChildren().
	 */
	public static int DUMMY_CHILD=-2;
	
	/**
	 * Type given by AbstractOpenedgeTreeObject's public constructors. In that class only nodes of
	 * this type clear and reinitialize themselves on refresh(); others ignore it.
	 */
	public static int INVISIBLE_ROOT=-1;
	
	/**
	 * Get an integer value specifying what type of openedge tree object
	 * this is.
	 * @return the object type. 
	 */
	public int getObjectType();
	
	/**
	 * Get the contained object held by this model object.
	 * @return the containd object
	 */
	public Object getContainedObject();
	
	/**
	 * Get the parent of this tree object.
	 * @return the parent or null
	 */
	public IOpenedgeTreeObject getParent();
	
	/**
	 * Get the first parent of the given type.
	 * @param parentType type of parent.
     * 
	 * @return the first parent of given type or null if no such parent exists.
	 */
	public IOpenedgeTreeObject getParent(int parentType);
	
	/**
	 * Add a child to this tree object.
	 * @param child the child
	 */
	public void addChild(IOpenedgeTreeObject child);
	
	/**
	 * Remove a child from this tree object. If the cild is not present
	 * nothing is done.
	 * @param child
	 */
	public void removeChild(IOpenedgeTreeObject child);
	
	/**
	 * Get the wrapped children
	 * @return children
	 */
	public IOpenedgeTreeObject[] getChildren();

	/**
	 * Return <code>true</code> if this TreeObject has children.
	 * <code>false</code> otherwise.
	 * @return boolean
	 */
	public boolean hasChildren();
	
	/**
	 * Set a tree object property.
	 * @param property
	 * @param value
	 */
	public void setProperty(String property, Object value);
	
	/**
	 * Get a tree object property
	 * @param property
	 * @return Object
	 */
	public Object getProperty(String property);
	
	/**
	 * Return true if this tree objects children are loaded.
	 * @return boolean
	 */
	public boolean childrenLoaded();
	
	/**
	 * Gets the Iterator object of the property keyset used by this object
	 * @return
	 */
	public Iterator getPropertyKeySet();
	
	/**
	 * Returns true if the tree is dirty, and needs refreshing
	 * @return
	 */
	public boolean isDirty();
	
	/**
	 * Sets this object, and it's children dirty 
	 *
	 */
	public void setDirty();
	
	/**
	 * Refreshes the tree
	 *
	 */
	public void refresh();
}
