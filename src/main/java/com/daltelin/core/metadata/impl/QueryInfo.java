package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IBufferReferenceInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

public class QueryInfo extends MemberInfo implements IQueryInfo {
    
	private static final long serialVersionUID = 1L;
	
    private IBufferReferenceInfo[] bufferReferences;

    /**
     * Constructor. 
     * @param parentCodeElementInfo The parent of this type.
     */
    public QueryInfo(ICodeElementInfo parentCodeElementInfo) {
    	super(parentCodeElementInfo);
    }

    /* (non-Javadoc)
     * @see com.daltelin.core.metadata.IQueryInfo#getBuffers()
     */
    @Override
    public IBufferReferenceInfo[] getBuffers() {
    	return bufferReferences == null ? CodeInfoUtil.EMPTY_BUFFERREFERENCEINFOS : CorePdtUtil.cloneArray(bufferReferences);
    }
    
    public void setBufferReferenceInfo(IBufferReferenceInfo[] bufferReferenceInfo) {
    	// A null or empty array is ignored, so the stored buffers cannot be cleared. A query whose
    	// buffers were never set and one set with an empty array both report the empty constant.
    	if (bufferReferenceInfo != null && bufferReferenceInfo.length > 0) {
    		this.bufferReferences = CorePdtUtil.cloneArray(bufferReferenceInfo);
    	}
    }

    /* (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getType()
     */
    @Override
    public int getType() {
    	return QUERY;
    }

    /* (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#accept(com.daltelin.core.metadata.IOpenEdgeElementVisitor)
     */
    @Override
    public void accept(IOpenEdgeElementVisitor visitor) {
		if (!visitor.isDone()) {
			boolean visitChildren = visitor.visit(this);
	
			if (visitChildren && !visitor.isDone()) {
				IBufferReferenceInfo[] bufferReferenceInfos = getBuffers();
		
				// Stops mid-list once the visitor reports done.
				for (IBufferReferenceInfo info : bufferReferenceInfos) {
					if (visitor.isDone())
						return;
		
					info.accept(visitor);
				}
			}
		}
    }

    /* (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getDescription()
     */
    @Override
    public IElementDescriptor getDescription() {
    	return new ElementDescriptor(getName(), toString());
    }

    /**
     * Testing whether an object is equal to this object. Returns true if the given object is a
     * query with the same name, access mode and the same buffers.
     * 
     * @param obj object to compare with
     * @return true if the given object's name, access mode and buffers match, otherwise false
     */
    @Override
    public boolean equals(Object obj) {
    	if (obj == this) {
    		return true;
    	}
    	
    	if (obj == null) {
    		return false;
    	}
    	
    	if (!(obj instanceof IQueryInfo)) {
    		return false;
    	}
    	
    	IQueryInfo otherQuery = (IQueryInfo) obj;
    	
        // Queries are equal when they match on name, on access mode and on buffers in the same
        // order.
        if (!CorePdtUtil.equivalentABLIdentifier(otherQuery.getName(), getName())) {
            return false;
        }
        
        IBufferReferenceInfo[] otherBuffers = otherQuery.getBuffers();
    	
        if (getAccessMode() != otherQuery.getAccessMode()) {
    		return false;
    	}
    	
    	// Need to take array order into account.
    	return Arrays.equals(getBuffers(), otherBuffers);
    }

    /**
     * Calculates a hash code based on the query's name, access mode and buffers.
     *  
     * @return the hash code 
     */
    @Override
    public int hashCode() {
    	int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
    	// Add access mode
    	hash += getAccessMode().getMode() * 17;
    		
        // Summing ignores buffer order while equals does not. This is still consistent, because
        // equal arrays give equal sums. A null array adds nothing, just like an empty one.
        if (this.bufferReferences != null) {
           	for (IBufferReferenceInfo bufRef : this.bufferReferences) {
	    		hash += bufRef.hashCode() * 13;
	    	}
        }
        
    	return hash;    	
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.daltelin.core.metadata.IMemberInfo#toString()
     */
    @Override
    public String toString() {
    	StringBuilder buffer = new StringBuilder();
    	buffer.append(getName());
    	buffer.append(" for buffers ("); //$NON-NLS-1$
    	CodeInfoUtil.fillArrayString(buffer, getBuffers());
    	buffer.append(")"); //$NON-NLS-1$
    	return buffer.toString();
    }

}
