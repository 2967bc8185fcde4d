package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IAnnotationAttributeInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

/**
 *  An annotation attribute (or property description) is a name value pair 
 *  of the form <attribute> '=' <value>. Text attributes values can be  
 *  enclosed in either single or double quotes, and numeric values do not  
 *  need quotes. Multiple attributes are separated by a colon.
 */
public class AnnotationAttributeInfo extends CodeElementInfo implements IAnnotationAttributeInfo {
  /** Required for Serializable objects */
  private static final long serialVersionUID = 1;

  /** The name of the attribute */
  private String name;

  /** The value of the attribute */
  private String value;
  
  /**
   * {@inheritDoc}
   */
  public AnnotationAttributeInfo(ICodeElementInfo parent) {
    super(parent);
  }
  
  /**
   * {@inheritDoc}
   */
  public String getName() {
    return name == null ? "" : name;
  }

  /**
   * {@inheritDoc}
   */
  public String getValue() {
    return value == null ? "" : value;
  }


  /**
   * {@inheritDoc}
   */
  public void accept(IOpenEdgeElementVisitor visitor) {
    // Attributes have no children, so only this node is visited, and nothing is visited once the
    // visitor is done.
    if (!visitor.isDone()) {
      visitor.visit(this);
    }
  }

  /**
   * {@inheritDoc}
   */
  public IElementDescriptor getDescription() {
    return new ElementDescriptor(getName(), toString());
  }

  /**
   * {@inheritDoc}
   */
  public int getType() {
    return ANNOTATION_ATTRIBUTE;
  }

  /**
   * {@inheritDoc}
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * {@inheritDoc}
   */
  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }

    if (!(obj instanceof IAnnotationAttributeInfo)) {
      return false;
    }

    IAnnotationAttributeInfo otherAttrib = (IAnnotationAttributeInfo) obj;

    if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherAttrib.getName())) {
      return false;
    }

    if (!CorePdtUtil.equivalentABLIdentifier(getValue(), otherAttrib.getValue())) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Built from the normalized forms so that attributes equal under equivalentABLIdentifier hash
    // alike. This holds only if normalization maps equivalent identifiers to the same string. For
    // example, name hash 10 and value hash 2 give 10 + 2 * 17 = 44.
    return CorePdtUtil.normalizeABLIdentifier(getName()).hashCode() + 
    
           CorePdtUtil.normalizeABLIdentifier(getValue()).hashCode() * 17;
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(getName());
    buffer.append(" - ");
    buffer.append(getValue());
    return buffer.toString();
  }
}
