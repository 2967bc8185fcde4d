package com.daltelin.core.metadata;

/**
 * Represents an element of the metadata that can be cached.
 */
public interface ICacheableElement {

	/**
	 * Returns the timestamp of this element; the return value indicates when timestamp
	 * was last updated, not the timestamp of the resource from which the metadata was
	 * extracted.
	 */
	public long getModificationStamp();

	/**
	 * Returns true if state of this element is different from the underlying
	 * resource (pending save); false if the state is the same (and therefore can be 
	 * reloaded from the resource).
	 */
	public boolean isModified();

	/**
	 * Sets whether this element has been modified, i.e. whether its in-memory contents
	 * is different from the underlying resource.
	 */
	public void setModified(boolean value);

	/**
	 * Updates the timestamp of this element to the current timestamp.
	 */
	public void updateModificationStamp();
	
	/**
	 * Returns the full path of the element's resource. The type of this path (ie. absolute,
	 * relative, local to workspace, etc.) is dependent on the implementation. 
	 */
	public String getFullPath();
	
	/**
	 * Returns true if the element is completely built (ie. it does not have to ask the
	 * underlying resource for anything). 
	 */
	public boolean isCompletelyBuilt();
	
	/**
	 * Sets whether the element is completely built.
	 */
	public void setCompletelyBuilt(boolean value);
	
}
