package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IReturnValueInfo;

public class ReturnValueInfo extends CodeElementInfo implements IReturnValueInfo {
    private static final long serialVersionUID = 1L;

    
    /**
     * Stays null when the one-argument constructor is used.
     */
    private IDataType dataType = null;
    private int extent = 0;
    private boolean isParameterized;

    public ReturnValueInfo(ICodeElementInfo parent) {
    	this(parent, null);
    }
    
    public ReturnValueInfo(ICodeElementInfo parent, IDataType dataType) {
		this(parent, dataType, 0);
	}
    
    public ReturnValueInfo(ICodeElementInfo parentCodeElementInfo, IDataType dataType, int extent){
    	super(parentCodeElementInfo);
        this.dataType = dataType;
        this.extent = extent;
    }

    /* (non-Javadoc)
     * @see com.daltelin.core.metadata.IReturnValueInfo#getDataType()
     */
    @Override
    public IDataType getDataType() {
        return dataType;
    }

    /* (non-Javadoc)
     * @see com.daltelin.core.metadata.IReturnValueInfo#getExtent()
     */
    @Override
    public int getExtent() {
        return extent;
    }
    
   
    @Override
    public int getType() {
    	return RETURN_VALUE;
    }


	@Override
	public IElementDescriptor getDescription() {
		// Requires a non-null data type; toString tolerates a null one.
		String dataTypeName = getDataType().getABLName(true);
		IElementDescriptor elementDescriptor = new ElementDescriptor(dataTypeName);
		return elementDescriptor;
	}

    
    public void setDataType(IDataType dataType) {
		this.dataType = dataType;
	}

	public void setExtent(int extent) {
		this.extent = extent;
	}

	public void setParameterized(boolean isParameterized) {
		this.isParameterized = isParameterized;
	}

	@Override
	public void accept(IOpenEdgeElementVisitor visitor) {
		if (!visitor.isDone()){
			// The visit result is ignored because a return value has no children to visit.
			visitor.visit(this);
		}
	}

    /**
     * Testing whether an object is equal to this object. Returns true if the given object is a
     * return value with the same datatype and extent.
     * 
     * @param otherObject object to compare with
     * @return true if the given object's datatype and extent match, otherwise false
     */
    @Override
    public boolean equals(Object otherObject) {
    	if (otherObject == this) {
    		return true;
    	}
    	
    	if (otherObject instanceof IReturnValueInfo) {
    		IReturnValueInfo otherValue = (IReturnValueInfo) otherObject;
    		
    		// Compare extent and data types.
    		return extent == otherValue.getExtent() && dataType != null && dataType.equals(otherValue.getDataType());
    	}
    	
    	return false;
    }

    /**
     * Calculates a hash code which is based on the extent and data type of the return value.
     *  
     * @return the hash code 
     */
    @Override
    public int hashCode() {
    	// A null data type counts as 11. Example: extent 2 with a null type gives 2 * 17 + 11 =
    	// 45.
    	return extent * 17 + (dataType == null ? 11 : dataType.hashCode());
    }

    @Override
    public String toString() {
    	StringBuilder buf = new StringBuilder();
    	if (dataType != null) {
    		buf.append(dataType.getABLName(true));
    		// A negative extent prints "[]", a positive one prints "[n]" (extent 3 gives "[3]"),
    		// and zero prints nothing.
    		if (extent < 0)
    			buf.append("[]"); //$NON-NLS-1$
    		else if (extent > 0) {
    			buf.append("["); //$NON-NLS-1$
    			buf.append(extent);
    			buf.append("]"); //$NON-NLS-1$
    		}
    	}
    	return buf.toString();
    }

	@Override
	public boolean isParameterizedType() {
		// The parameterized flag takes no part in equals or hashCode.
		return isParameterized;
	}	
}
