/*
 * Describes an annotation by its name, retention policy, scope and attribute list, with COMPILE
 * policy and UNIT scope as the defaults. Attribute arrays pass through CorePdtUtil.cloneArray both
 * when stored and when read. equals compares names under CorePdtUtil's ABL identifier rules, needs
 * the same policy and scope, and compares the attribute arrays element by element. accept visits
 * only the annotation itself and does not pass the visitor on to its attributes.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IAnnotationAttributeInfo;
import com.daltelin.core.metadata.IAnnotationInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

/**
 * Annotation information type allows an annotation name,
 * property list, retention policy and scope.
 */
public class AnnotationInfo extends CodeElementInfo implements IAnnotationInfo {
  /** Required for Serializable objects */
  private static final long serialVersionUID = 1;

  /** The name of the annotation */
  private String name;

  @SuppressWarnings("unchecked")
  private AnnotationPolicy policy      = AnnotationPolicy.COMPILE;
  private AnnotationScope  scope       = AnnotationScope.UNIT;
  private IAnnotationAttributeInfo[]        properties;

  public AnnotationInfo(String name, ICodeElementInfo parent) {
    super(parent);
    this.name = name;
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
  public AnnotationPolicy getPolicy() {
    return policy;
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("null")
  public IAnnotationAttributeInfo[] getProperties() {
    // With no attributes stored, a new empty array is returned, so callers never receive null.
    return properties == null ? new IAnnotationAttributeInfo[0] : CorePdtUtil.cloneArray(properties);
  }

  /**
   * {@inheritDoc}
   */
  public AnnotationScope getScope() {
    return scope;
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
  public IElementDescriptor getDescription() {
    return new ElementDescriptor(getName(), toString());
  }

  /**
   * {@inheritDoc}
   */
  public int getType() {
    return ANNOTATION;
  }

  /**
   * {@inheritDoc}
   */
  public void setPolicy(AnnotationPolicy policy) {
    this.policy = policy;
  }

  /**
   * {@inheritDoc}
   */
  public void setProperties(IAnnotationAttributeInfo[] properties) {
    // A null or empty array is ignored, so stored attributes cannot be cleared, and an annotation
    // that was never given attributes reads the same as one given an empty array.
    if (properties != null && properties.length > 0) {
      this.properties = CorePdtUtil.cloneArray(properties);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setScope(AnnotationScope scope) {
    this.scope = scope;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }

    if (!(obj instanceof IAnnotationInfo)) {
      return false;
    }

    IAnnotationInfo otherAnnot = (IAnnotationInfo) obj;
    if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherAnnot.getName())) {
      return false;
    }


    if (policy != otherAnnot.getPolicy()) {
      return false;
    }

    if (scope != otherAnnot.getScope()) {
      return false;
    }

    // Arrays.equals matches elements in order using each attribute's equals, so the same
    // attributes listed in a different order make two annotations unequal.
    if (!Arrays.equals(getProperties(), otherAnnot.getProperties())) {
      return false;
    }

    return true;
  }

  @SuppressWarnings("null")
  @Override
  public int hashCode() {
    // Adds the normalized name hash, scope ordinal times 7, policy ordinal times 11 and each
    // attribute hash times 17. Because the attribute terms are summed, their order does not change
    // the result, which stays consistent with the order-sensitive equals.
    int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
    // For example, a scope ordinal of 2 and a policy ordinal of 1 add 14 + 11 = 25 to the name
    // hash.
    hash = hash + (scope.ordinal() * 7);
    hash = hash + (policy.ordinal() * 11);
    if (this.properties != null) {
      for (IAnnotationAttributeInfo attrib : this.properties) {
        hash = hash + (attrib.hashCode() * 17);
      }
    }
    return hash;
  }

  @SuppressWarnings("boxing")
  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(getName());
    buffer.append(" Scope:");
    buffer.append(scope);
    buffer.append(" Policy:");
    buffer.append(policy);
    buffer.append(" (");
    // Uses getProperties, so an annotation with no attributes prints as empty parentheses.
    CodeInfoUtil.fillArrayString(buffer, getProperties());
    buffer.append(")");
    return buffer.toString();
  }
}
