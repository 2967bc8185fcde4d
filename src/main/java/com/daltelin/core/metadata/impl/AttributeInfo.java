/*
 * Records an attribute's name, data type and read-only flag under a parent code element. equals
 * compares names under CorePdtUtil's ABL identifier rules. The data types must either both be null
 * or be equal by the type's own equals, and the read-only flags must match. getDescription pairs
 * the name with toString text that appends the type name and a read-only marker only when they
 * apply.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IAttributeInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

/**
 * Attribute information type for a code element like a parameter.
 * 
 */
public class AttributeInfo  extends CodeElementInfo implements IAttributeInfo {
  private static final long serialVersionUID = 1L; 
  /**
   * These fields are package-private, so other classes in this package can read or set them
   * without going through the setters.
   */
  String attributeName;
  boolean readOnly;
  IDataType dataType;
  
  /**
   * {@inheritDoc}
   */
  public AttributeInfo(ICodeElementInfo parent) {
    super(parent);
  }

  /**
   * {@inheritDoc}
   */
  public String getAttributeName() {
    return attributeName == null ? "" : attributeName;
  }

  /**
   * {@inheritDoc}
   */
  public IDataType getDataType() {
    return dataType;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isReadOnly() {
    return readOnly;
  }

  /**
   * {@inheritDoc}
   */
  public void accept(IOpenEdgeElementVisitor visitor) {
    if (!visitor.isDone()) {
      visitor.visit(this);
    }
  }

  /**
   * {@inheritDoc}
   */
  public int getType() {
    return ATTRIBUTE;
  }

  /**
   * {@inheritDoc}
   */
  public void setAttributeName(String attributeName) {
    this.attributeName = attributeName;
  }

  /**
   * {@inheritDoc}
   */
  public void setDataType(IDataType dataType) {
    this.dataType = dataType;
  }

  /**
   * {@inheritDoc}
   */
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  /**
   * {@inheritDoc}
   */
  public IElementDescriptor getDescription() {
    ElementDescriptor descriptor = new ElementDescriptor(getAttributeName(), toString());
    return descriptor;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }

    if (!(obj instanceof IAttributeInfo)) {
      return false;
    }

    IAttributeInfo otherAttrib = (IAttributeInfo) obj;
    if (!CorePdtUtil.equivalentABLIdentifier(getAttributeName(), otherAttrib.getAttributeName())) {
      return false;
    }
    
    // A null data type matches only another null, and a set type must be equal to the other side's
    // type.
    if (dataType == null) {
      if (otherAttrib.getDataType() != null) {
        return false;
      }
    } else if (otherAttrib.getDataType() == null || !otherAttrib.getDataType().equals(dataType)) {
      return false;
    }

    if (readOnly != otherAttrib.isReadOnly()) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A read-only attribute adds 3 and a writable one adds 5. For example, a read-only attribute
    // with a data type whose hash is 2 gets its normalized-name hash + 3 + 34.
    int hash = CorePdtUtil.normalizeABLIdentifier(getAttributeName()).hashCode() + 
    (readOnly ? 3 : 5);
    if (dataType != null) { 
      hash += dataType.hashCode() * 17;
    }
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(getAttributeName());
    // For example, name "Count", type name "INTEGER" and read-only set give "Count - INTEGER Read
    // Only". With no type, the dash part is left out.
    if (dataType != null) {
      buffer.append(" - ");
      buffer.append(dataType.getDataTypeName());
    }
    if (readOnly) {
      buffer.append(" Read Only");
    }
    return buffer.toString();
  }
}
