package com.daltelin.pdt.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Base class for model objects in the Openedge project structure.
 */
public abstract class AbstractOpenedgeTreeObject implements IAdaptable, IOpenedgeTreeObject {

	/**
	 * The public constructors set this to -1, which equals INVISIBLE_ROOT.
	 */
	private final int objectType;
	private final Object containedObject;
	private IOpenedgeTreeObject parent = null;	
	private ArrayList children = new ArrayList();
	/**
	 * Set only by adding a DUMMY_CHILD, and it marks the node for lazy loading through
	 * loadChildren().
	 */
	private boolean hasChildren = false;
	private HashMap props = new HashMap();
	private boolean childrenLoaded = false;
	private boolean dirty = false;
	
	public AbstractOpenedgeTreeObject(IOpenedgeTreeObject parent) {
	    this.parent = parent;
	    this.objectType = -1;
	    this.containedObject = null;
	    // initialize() runs inside the base constructor, so fields of the subclass are not yet
	    // assigned when it executes.
	    initialize();
	}
	
	public AbstractOpenedgeTreeObject() {
		this.objectType = -1;
		this.containedObject = null;
		initialize();
	}
	/**
	 *  Constructor which takes in object type and object
	 */
	protected AbstractOpenedgeTreeObject(int objectType, Object containedObject) {
		// Unlike the other constructors, this one does not call initialize().
		this.objectType = objectType;
		this.containedObject = containedObject;		
	}
	
	public int getObjectType() {
		return objectType;
	}
	
	public Object getContainedObject() {
		return containedObject;
	}
	
	protected void setParent(IOpenedgeTreeObject parent) {
		this.parent = parent;
	}
	
	public IOpenedgeTreeObject getParent() {
		return parent;
	}
	
	/**
	 * Returns the parent of the requested type in the tree hierarchy.
	 * @param parentType
	 *            the requested type of the wanted parent
	 * @return the parent of the requested type, unless such a node doesn't exist in which case
	 *            we return null
	 */
	public IOpenedgeTreeObject getParent(int parentType) {
		// The search starts at the parent, so this node is never returned even when its own type
		// matches.
		IOpenedgeTreeObject oneUp = getParent();
		if (oneUp == null) {
			return null;
		}
		else if (oneUp.getObjectType() != parentType) {
			return oneUp.getParent(parentType);
		}
		return oneUp;
	}

	public void addChild(IOpenedgeTreeObject child) {
		// The placeholder is not stored in the child list.
		if (child.getObjectType()==DUMMY_CHILD) {
			hasChildren = true;
		}
		else {
		    // Insert sorted by name; an unnamed child stops the search and is appended.
		    boolean isFound=false;
		    if (children!=null)
		      for (int i=0;i<children.size();i++) {
		        final Object instance = children.get(i);
		        if (instance instanceof IOpenedgeTreeObject) {
		            String name = (String)((IOpenedgeTreeObject)instance).getProperty("Name");
		            String newName = (String)child.getProperty("Name");
		            if (name == null || newName == null) {
		              break;
		            }
		            // The new child goes before the first greater name. With "a" and "c" present,
		            // "b" is inserted at index 1. An equal name goes after the existing one.
		            if (name.compareTo(newName)>0) {
		              children.add(i,child);
		              isFound=true;
		              break;
		            }
		        }
		      }
			if (!isFound)
                children.add(child);
				
            // Any real child marks the children as loaded, so a later getChildren() will not call
            // loadChildren() even if a dummy child requested it.
            childrenLoaded = true;
			if (child instanceof AbstractOpenedgeTreeObject){
				((AbstractOpenedgeTreeObject) child).setParent(this);
		    }
		}
	}
	
	public void removeChild(IOpenedgeTreeObject child) {
		// The child's parent is cleared even when the child was not in the list.
		children.remove(child);
		if (child instanceof AbstractOpenedgeTreeObject) {
			((AbstractOpenedgeTreeObject)child).setParent(null);
		}
	}
	
	public IOpenedgeTreeObject[] getChildren() {

		// While the node is dirty and lazily loaded, every call discards the current children and
		// loads them again.
		if(dirty && hasChildren) {
			/* Clear out the children list */
			children.clear();
			
			/*
			 * Mark the children as NOT loaded so nodes get the properties right.
			 */
			childrenLoaded = false;
		}
		
		if(hasChildren && !childrenLoaded) {
			loadChildren();
		}
		
		return (IOpenedgeTreeObject[])children.toArray(new IOpenedgeTreeObject[children.size()]);
	}
	
	public boolean hasChildren() {
		// Reports true for a lazy node before loading, even if loadChildren() later adds nothing.
		if(children.size() > 0 || hasChildren) {
			return true;
		}
		
		return false;
	}

	public void setProperty(String property, Object value) {
		props.put(property, value);
	}
	
	public Object getProperty(String property) {
		return props.get(property);
	}
	
	public boolean childrenLoaded() {
		return childrenLoaded;
	}
	
	public Iterator getPropertyKeySet() {
		return props.keySet().iterator();
	}
	
	public String toString() {
		if (props.containsKey("Name")) {
		  Object obj = getProperty("Name");
		  if(obj != null && obj instanceof String) {
		  	return (String)obj;
		  }
		}
        // Without a String "Name", falls back to the contained object, which gives "null" when
        // there is none.
        return String.valueOf(containedObject);	
	}
	
	public Object getAdapter(final Class adapter) {
        return null;
    }

    /**
     * Used to initialize the node upon creation.
     */
    protected abstract void initialize();
    
    /**
     * Extending classes need to implement this method to create their actual children.
     */
    protected abstract void loadChildren();
    
    public boolean isDirty() {
        return dirty;
    }
	
	/*
	 * Only the invisible root is cleared and reinitialized; other nodes do nothing.
	 */
    public void refresh() {
        if(this.getObjectType() == INVISIBLE_ROOT) { 
            children.clear();
            initialize();
	    }
    }
        
    /**
     * The own flag is set before recursing. This way a child reached from this node sees its
     * parent already dirty and does not climb back up, which avoids endless recursion.
     */
    public void setDirty() {
        if(!this.isDirty()) {
            this.dirty = true;
        }
        int parentTypeToSet = getParentTypeToSetDirty();
        if (parentTypeToSet != this.getObjectType() && this.getParent() != null) {
	        if(!this.getParent().isDirty()) {
	            // Marks the nearest ancestor of the configured type, skipped when the direct
	            // parent is already dirty.
	            IOpenedgeTreeObject objToSet = this.getParent(parentTypeToSet);
	            if(objToSet != null) {
	                objToSet.setDirty();
	            }
	        }
        }
        Iterator it = children.iterator();
        while(it.hasNext()) {
            Object o = it.next();
            if(o != null) {
                IOpenedgeTreeObject to = (IOpenedgeTreeObject)o; 
                if(!to.isDirty()) {
                    to.setDirty();
                }
            }
        }
    }
    
    /**
     * Get contained object of parent of given type. 
     * @param type type of parent.
     * @return contained object of parent or null if no such parent exits.
     */
    protected Object getObjectFromParent(int type) {
        // Unlike getParent(int), this checks this node first, and it stops at any parent that is
        // not an AbstractOpenedgeTreeObject.
        if(this.getObjectType() != type) {
            if(this.getParent() != null && this.getParent() instanceof AbstractOpenedgeTreeObject) {
                return ((AbstractOpenedgeTreeObject)this.getParent()).getObjectFromParent(type);
            }
            return null;            
        }
        return this.getContainedObject();
    }

    /**
     * Get contained String object of parent of given type. 
     * @param type type of parent.
     * @return contained object of parent or null if no such parent exits.
     */
    protected String getStringObjectFromParent(int type) {
        Object o = this.getObjectFromParent(type);
        if(o != null && o instanceof String) {
            return (String)o;
        }
        return null;
    }
    
    // Default. May be overridden
    protected int getParentTypeToSetDirty(){
    	// Returning the own type turns off upward propagation in setDirty().
    	return this.getObjectType();
    }
    
}
