/*
 * Represents a browse that refers to its query only by name. The query object is not kept;
 * getQuery searches the enclosing code container on each call, so the result follows the
 * container's current members. Two browses are equal when their names and query names match under
 * ABL identifier rules and their access modes are the same, and hashCode uses the same three
 * values.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IBrowseInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

/**
 * Information type for a browse in ABL.
 */
public class BrowseInfo extends MemberInfo implements IBrowseInfo {

  private static final long serialVersionUID = 1L;
  
  /**
   * A null value means no query is set; getQueryName reports it as "" and getQuery returns null
   * without searching.
   */
  private String queryName;

  public BrowseInfo(ICodeElementInfo parent) {
    super(parent);
  }

  /** {@inheritDoc} */
  public IQueryInfo getQuery() {
    if (this.queryName == null) {
      return null;
    }
    ICodeContainerInfo container = getCodeContainer();
    if (container != null) {
      // Searches only for QUERY members with this name. When several match, the first is used, and
      // no match or no container gives null.
      ICodeElementInfo[] querys = container.findMembers(queryName, QUERY);
      if (querys.length > 0) {
        return (IQueryInfo) querys[0];
      }
    }
    return null;
  }

  /** {@inheritDoc} */
  public String getQueryName() {
    return queryName == null ? "" : queryName;
  }

  /** {@inheritDoc} */
  public int getType() {
    return BROWSE;
  }

  /**
   * Sets the name of the query that this browse is based upon.
   * 
   * @param queryName the name of the query associated with this browse
   */
  public void setQueryName(String queryName) {
    this.queryName = queryName;
  }

  /** {@inheritDoc} */
  public void accept(IOpenEdgeElementVisitor visitor) {
    if (!visitor.isDone()) {
      visitor.visit(this);
    }
  }

  /** {@inheritDoc} */
  public IElementDescriptor getDescription() {
    return new ElementDescriptor(getName(), toString());
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }

    if (!(obj instanceof IBrowseInfo)) {
      return false;
    }

    IBrowseInfo otherBrowse = (IBrowseInfo) obj;
    if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherBrowse.getName())) {
      return false;
    }

    if (!CorePdtUtil.equivalentABLIdentifier(getQueryName(), otherBrowse.getQueryName())) {
      return false;
    }
 
    if (getAccessMode() != otherBrowse.getAccessMode()) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Sums the normalized name hash, the query name hash times 7 and the access mode value times
    // 3. For example, a mode value of 2 adds 6.
    return  CorePdtUtil.normalizeABLIdentifier(getName()).hashCode() + 
            CorePdtUtil.normalizeABLIdentifier(getQueryName()).hashCode() * 7 + 
            getAccessMode().getMode() * 3;
  }

  @Override
  public String toString() {
    // For example, "b1 for query q1". When no query is set, the text ends right after "for query
    // ".
    StringBuilder buffer = new StringBuilder();
    buffer.append(getName());
    buffer.append(" for query ");
    buffer.append(getQueryName());
    return buffer.toString();
  }

}
