package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.core.util.CorePdtUtil;

public class PropertyInfo extends VariableInfo implements IPropertyInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Until the setters run, a property is private for both reading and writing and is neither
     * readable nor writable.
     */
    private AccessMode readAccessMode = AccessMode.PRIVATE;
    private AccessMode writeAccessMode = AccessMode.PRIVATE;

    private boolean canRead = false;
    private boolean canWrite = false;
    
    private boolean override;
    
    private boolean indexed;

    /**
     * Constructs and initializes the <code>PropertyInfo</code> for a
     * ClassInfo or InterfaceInfo.
     * 
     * @param parent CodeElementInfo of class or interface that will contain this PropertyInfo.
     */
    public PropertyInfo(ICodeElementInfo parent) {
        super(parent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.daltelin.core.metadata.IPropertyInfo#canRead()
     */
    @Override
    public boolean canRead() {
        return canRead;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.daltelin.core.metadata.IPropertyInfo#canWrite()
     */
    @Override
    public boolean canWrite() {
        return canWrite;
    }

    /**
     * Get the type of code element.
     * 
     * @return The property type.
     */
    @Override
    public int getType() {
        return PROPERTY;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.daltelin.core.metadata.IPropertyInfo#getReadAccessMode()
     */
    @Override
    public AccessMode getReadAccessMode() {
        return readAccessMode;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.IPropertyInfo#getWriteAccessMode()
     */
    @Override
    public AccessMode getWriteAccessMode() {
        return writeAccessMode;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    /**
     * The "get" access mode is stored as the read mode, and setSetAccessMode below stores the
     * write mode.
     */
    public void setGetAccessMode(AccessMode getAccessMode) {
        this.readAccessMode = getAccessMode;
    }

    public void setSetAccessMode(AccessMode setAccessMode) {
        this.writeAccessMode = setAccessMode;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.IPropertyInfo#getDescription()
     */
    @Override
    public IElementDescriptor getDescription() {
        StringBuilder buffer = new StringBuilder(getName());
        buffer.append("  ");
        // Requires a non-null data type; unlike toString, this method does not check for null.
        String dataTypeString = getDataType().getABLName(true);
        buffer.append(dataTypeString);
        buffer.append(DataTypes.getExtentString(getExtent()));
        buffer.append(" - "); //$NON-NLS-1$
        // Only classes and interfaces can have properties.
        // Class types should display in an abbreviated form.
        ICodeContainerInfo codeContainer = getCodeContainer();
        // A class or interface container is shown by its abbreviated type name; any other
        // container is shown by its full name.
        if (codeContainer instanceof ITypeInfo) {
            buffer.append(OOABLUtil.getDisplayTypeName(codeContainer.getName()));
        } else {
            buffer.append(codeContainer.getFullName());
        }
        String label = buffer.toString();
        buffer = new StringBuilder();
        buffer.append(getName());
        buffer.append(" - "); //$NON-NLS-1$
        // Gives for example "Count - Gets". If the property is neither readable nor writable, the
        // text ends with " - ".
        if (canRead() && canWrite()) {
            buffer.append("Gets or Sets"); //$NON-NLS-1$
        } else if (canRead()) {
            buffer.append("Gets"); //$NON-NLS-1$
        } else if (canWrite()) {
            buffer.append("Sets"); //$NON-NLS-1$
        }
        IElementDescriptor elementDescriptor = new ElementDescriptor(label, buffer.toString());

        return elementDescriptor;
    }

    /**
     * Testing whether an object is equal to this object. Returns true if the given object is a
     * property with the same names, datatype, extent, and read/write characteristics.
     * 
     * @param obj object to compare with
     * @return true if the given object's properties match, otherwise false
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof IPropertyInfo)) {
            return false;
        }

        IPropertyInfo otherProp = (IPropertyInfo) obj;

        // Compares the name, extent, read and write flags, both access modes and the data type. It
        // ignores override, indexed and the container, so same-named properties of different
        // classes can be equal.
        if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherProp.getName())) {
            return false;
        }

        if (getExtent() != otherProp.getExtent()) {
            return false;
        }

        if (canRead != otherProp.canRead()) {
            return false;
        }

        if (canWrite != otherProp.canWrite()) {
            return false;
        }

        if (readAccessMode != otherProp.getReadAccessMode()) {
            return false;
        }

        if (writeAccessMode != otherProp.getWriteAccessMode()) {
            return false;
        }

        return getDataType().equals(otherProp.getDataType());
    }

    /**
     * Calculates a hash code which is based on the property's name, datatype, extent, and
     * read/write accessibility.
     * 
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // A weighted sum over the same fields that equals compares. Example: readable but not
        // writable with extent 2 gives 1 + 8 + 6 = 15 before the access mode, name and type terms.
        // Overflow simply wraps.
        int hash = canRead ? 1 : 2;
        hash += canWrite ? 4 : 8;
        hash += getExtent() * 3;
        hash += readAccessMode.getMode() * 5;
        hash += writeAccessMode.getMode() * 7;
        // The normalized name is hashed so that names equal under equivalentABLIdentifier hash
        // alike.
        hash += CorePdtUtil.normalizeABLIdentifier(getName()).hashCode() * 11;
        hash += getDataType().hashCode() * 17;
        return hash;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.daltelin.core.metadata.IMemberInfo#toString()
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(getName());
        buffer.append("  ");
        IDataType dataType = getDataType();
        if (null != dataType) {
            buffer.append(dataType.getABLName(true));
        }
        buffer.append(DataTypes.getExtentString(getExtent()));
        buffer.append(" - "); //$NON-NLS-1$
        buffer.append(getCodeContainer().getFullName());
        return buffer.toString();
    }

    @Override
    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    @Override
    public boolean isIndexed() {
      return indexed;
    }

    public void setIndexed( boolean indexed) {
      this.indexed = indexed;
    }

  
}
