/*
 * Records a reference to a buffer by name, with optional lists of included and excluded field
 * names and, once resolved, the IBufferInfo it points to. Field arrays pass through
 * CorePdtUtil.cloneArray on the way in and out, and unset lists read back as empty arrays. accept
 * lets a visitor see the reference and then descend into the resolved buffer. equals, hashCode and
 * toString are built from the name and the two field lists, never from the resolved buffer or the
 * parent.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.IBufferReferenceInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

import org.eclipse.core.runtime.Assert;

/**
 * Complete implementation of {@link IBufferReferenceInfo}
 * 
 */
public class BufferReferenceInfo extends CodeElementInfo implements IBufferReferenceInfo {

    private static final long serialVersionUID = 1L;
    /**
     * Stays null until setBufferInfo is given a resolved buffer; getBuffer returns that null as
     * is, and accept skips it.
     */
    private IBufferInfo buffer;
    private String bufferName;
    /**
     * A null list means none was set, which toString treats differently from an empty array: only
     * a non-null list adds its labelled part.
     */
    private String[] excludeFieldNames;
    private String[] fieldNames;

    public BufferReferenceInfo(ICodeElementInfo parent, String bufferName) {
        super(parent);

        this.bufferName = bufferName;
    }

    public IBufferInfo getBuffer() {
        return buffer;
    }

    public String getBufferName() {
        // Null is mapped to an empty string, so equals, hashCode and getDescription never see a
        // null name.
        return bufferName == null ? "" : bufferName;
    }

    public String[] getExcludedFieldNames() {
        // Callers always get an array, never null: a new empty one when no list was set.
        if (excludeFieldNames == null)
            return new String[0];
        return CorePdtUtil.cloneArray(excludeFieldNames);
    }

    public String[] getFieldNames() {
        if (fieldNames == null)
            return new String[0];
        return CorePdtUtil.cloneArray(fieldNames);
    }

    public int getType() {
        return BUFFER_REFERENCE;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.impl.CodeElementInfo#accept(com.daltelin.core.metadata.IOpenEdgeElementVisitor
     * )
     */
    @Override
    public void accept(IOpenEdgeElementVisitor visitor) {
        // Checking before visit means a visitor that is already done never sees this node;
        // afterwards the resolved buffer is entered only when visit asked for children, the
        // visitor is still not done, and a buffer was resolved.
        if (visitor.isDone())
            return;
        boolean visitChildren = visitor.visit(this);
        if (visitChildren && !visitor.isDone()) {
            IBufferInfo bufferInfo = getBuffer();
            if (bufferInfo != null)
                bufferInfo.accept(visitor);
        }
    }

    /**
     * sets the information about the referenced buffer.
     * <p>
     * If the buffer info is <code>null</code> than this means that we were unable to resolve the buffer reference.
     * </p>
     * 
     * @param bufferInfo
     *            buffer info or <code>null</code>
     */
    public void setBufferInfo(IBufferInfo bufferInfo) {
        buffer = bufferInfo;
    }

    public void setBufferName(String bufferName) {
        this.bufferName = bufferName;
    }

    public void setExcludeFieldNames(String[] excludeFieldNames) {
        Assert.isNotNull(excludeFieldNames);
        this.excludeFieldNames = CorePdtUtil.cloneArray(excludeFieldNames);
    }

    public void setFieldNames(String[] fieldNames) {
        Assert.isNotNull(fieldNames);
        this.fieldNames = CorePdtUtil.cloneArray(fieldNames);
    }

    public IElementDescriptor getDescription() {
        // The descriptor pairs the name with the toString form, so for a name of cust with no
        // field lists both parts read cust.
        ElementDescriptor elementDescriptor = new ElementDescriptor(getBufferName(), toString());
        return elementDescriptor;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject)
            return true;
        if (otherObject == null)
            return false;
        // Any IBufferReferenceInfo implementation can compare equal, since only its getters are
        // used; the resolved buffer and the parent take no part.
        if (!(otherObject instanceof IBufferReferenceInfo))
            return false;
        IBufferReferenceInfo otherReference = (IBufferReferenceInfo) otherObject;
        // Names are compared through CorePdtUtil.equivalentABLIdentifier, while the field arrays
        // are compared element by element and in order with Arrays.equals, so a list of a, b
        // differs from b, a.
        if (!CorePdtUtil.equivalentABLIdentifier(getBufferName(), otherReference.getBufferName()))
            return false;
        if (!Arrays.equals(getFieldNames(), otherReference.getFieldNames()))
            return false;
        if (!Arrays.equals(getExcludedFieldNames(), otherReference.getExcludedFieldNames()))
            return false;
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Accord with equals method
        int hash = 0;
        // Every part is added to a running int, so overflow wraps; field names are weighted by 11
        // and excluded names by 17, so a name whose normalized hash is h adds 11h in one list and
        // 17h in the other.
        hash += CorePdtUtil.normalizeABLIdentifier(getBufferName()).hashCode();
        if (fieldNames != null) {
            for (String fieldName : fieldNames)
                hash += CorePdtUtil.normalizeABLIdentifier(fieldName).hashCode() * 11;
        }
        if (excludeFieldNames != null)
            for (String excludedField : excludeFieldNames)
                hash += CorePdtUtil.normalizeABLIdentifier(excludedField).hashCode() * 17;
        return hash;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        buffer.append(getBufferName());
        // No separator is written after the name, so a name of cust with fields gives cust, then
        // Fields(, then the text from CodeInfoUtil.fillArrayString, then a closing parenthesis.
        if (fieldNames != null) {
            buffer.append("Fields(");
            CodeInfoUtil.fillArrayString(buffer, fieldNames);
            buffer.append(")");
        }
        if (excludeFieldNames != null) {
            buffer.append("Excluded Fields(");
            CodeInfoUtil.fillArrayString(buffer, excludeFieldNames);
            buffer.append(")");
        }
        return buffer.toString();
    }
}
