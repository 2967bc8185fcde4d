/*
 * Holds the metadata of one variable: its LIKE reference, extent, data type, and no-undo and
 * shared flags, all set through setters after construction with a parent element. The getters
 * replace an unset LIKE with an empty string and an unset data type with DataTypes.UNKNOWN, so
 * equals, hashCode and toString read those values instead of null. Equality and hashing use the
 * element type, name, extent, access mode, LIKE and data type, with name and LIKE compared as ABL
 * identifiers. The no-undo, shared and likeUpdated flags take no part in equality. A visitor
 * reaches the variable through accept, and its description text comes from toString.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

/**
 * This class represents a Variable.
 */
public class VariableInfo extends MemberInfo implements IVariableInfo {

	/** Serial version UID */
    private static final long serialVersionUID = 1L;
    
    /**
     * Null until set; getLike reports null as an empty string.
     */
    private String like = null;
    /**
     * Zero by default; toString formats it with DataTypes.getExtentString, and hashCode weights it
     * by 11.
     */
    private int extent = 0;
    private IDataType dataType = null;
    private boolean isNoUndo = false;
    private boolean isNewShared = false;
    private boolean isShared = false;

    private boolean likeUpdated = false;

    public boolean isLikeUpdated() {
        return likeUpdated;
    }

    public void setLikeUpdated(boolean likeUpdated) {
        this.likeUpdated = likeUpdated;
    }

    /**
     * Constructor.
     * 
     * @param parentCodeElementInfo
     *            The parent Code Element
     */
    public VariableInfo(ICodeElementInfo parentCodeElementInfo) {
        super(parentCodeElementInfo);

    }

    /**
     * @see com.daltelin.core.metadata.IVariableInfo#getDataType()
     */
    public IDataType getDataType() {
        return dataType == null ? DataTypes.UNKNOWN : dataType;
    }
    
    /**
     * @see com.daltelin.core.metadata.IVariableInfo#getLike()
     */
    public String getLike() {
        return like == null ? "" : like;
    }

    /**
     * @see com.daltelin.core.metadata.IVariableInfo#getExtent()
     */
    public int getExtent() {
        return extent;
    }

    public void setExtent(int extent) {
        this.extent = extent;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public void setDataType(IDataType dataType) {
        this.dataType = dataType;
    }

    /**
     * @see com.daltelin.core.metadata.IOpenEdgeElement#getType()
     */
    public int getType() {
        return VARIABLE;
    }

    /**
     * @see com.daltelin.core.metadata.IOpenEdgeElement#accept(com.daltelin.core.metadata.IOpenEdgeElementVisitor)
     */
    public void accept(IOpenEdgeElementVisitor v) {
        // A variable passes nothing further to the visitor, so the value returned by visit is not
        // used.
        if (!v.isDone()) {
            v.visit(this);
        }

    }

    /**
     * @see com.daltelin.core.metadata.IOpenEdgeElement#getDescription()
     */
    public IElementDescriptor getDescription() {
        ElementDescriptor elementDescriptor = new ElementDescriptor(toString());      
        return elementDescriptor;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (obj == null)
            return false;

        if (!(obj instanceof IVariableInfo))
            return false;

        IVariableInfo var = (IVariableInfo) obj;

        if (getType() != var.getType())
            return false;

        // Names are matched as ABL identifiers through CorePdtUtil rather than as exact strings.
        if (!CorePdtUtil.equivalentABLIdentifier(getName(), var.getName()))
            return false;

        if (getExtent() != var.getExtent())
            return false;

        if (getAccessMode() != var.getAccessMode())
            return false;

        if (!CorePdtUtil.equivalentABLIdentifier(getLike(), var.getLike()))
            return false;

        if (!getDataType().equals(var.getDataType()))
            return false;

        return true;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Adds up weighted parts of the same fields that equals checks. For example, an extent of
        // 3 adds 33 and an access mode of 2 adds 14. Name and LIKE are normalized with CorePdtUtil
        // before hashing, in parallel with the identifier comparison in equals.
        int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
        hash += getAccessMode().getMode() * 7;
        hash += getExtent() * 11;
        hash += getDataType().hashCode() * 13;
        hash += getType();
        hash += CorePdtUtil.normalizeABLIdentifier(getLike()).hashCode();

        return hash;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Builds text such as "cnt  " followed by the data type's ABL name, the extent string, " -
        // " and the full name of the code container.
        StringBuilder b = new StringBuilder(getName());
        b.append("  ");
        IDataType dt = getDataType();
        if (dt != null) {
            b.append(dt.getABLName(true));
        }
        b.append(DataTypes.getExtentString(extent));
        b.append(" - ");
        b.append(getCodeContainer().getFullName());

        return b.toString();
    }

    public boolean isNoUndo() {
        return isNoUndo;
    }

    public void setNoUndo(boolean isNoUndo) {
        this.isNoUndo = isNoUndo;
    }

    public boolean isNewShared() {
        return isNewShared;
    }

    public void setNewShared(boolean isNewShared) {
        this.isNewShared = isNewShared;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean isShared) {
        this.isShared = isShared;
    }
    
}
