package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.ITableInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

/**
 * Information type for a Buffer.
 */
public class BufferInfo extends MemberInfo implements IBufferInfo {

  private static final long serialVersionUID = 1L;

  /** The table that this buffer is associated with */
  private ITableInfo        table;
  private String            tableName;
  private boolean           forTempTable = false;

  /**
   * Standard constructor.
   * 
   * @param parentCodeElementInfo parent element owner. source file
   */
  public BufferInfo(ICodeElementInfo parentCodeElementInfo) {
    super(parentCodeElementInfo);
  }

  /** {@inheritDoc} */
  public ITableInfo getTable() {
    return table;
  }

  /** {@inheritDoc} */
  public String getTableName() {
    return tableName == null ? "" : tableName;
  }

  /** {@inheritDoc} */
  public int getType() {
    return BUFFER;
  }

  /**
   * Set the table this buffer is associated with.
   * 
   * @param table the table for this buffer
   */
  public void setTable(ITableInfo table) {
    this.table = table;
  }

  /**
   * Set the table Name this buffer is associated with.
   * 
   * @param tableName name of table for this buffer
   */
  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  /** {@inheritDoc} */
  public void accept(IOpenEdgeElementVisitor visitor) {
    if (visitor.isDone()) {
        return;
    }
    
    boolean visitChildren = visitor.visit(this);
    if (visitChildren && !visitor.isDone()) {
        ITableInfo tableInfo = getTable();
        // the table of the buffer may not be resolved
        if (tableInfo != null) {
            tableInfo.accept(visitor);
        }
    }
  }

  /** {@inheritDoc} */
  public IElementDescriptor getDescription() {
    // String.valueOf makes a null name show as the text "null", whereas toString shows the empty
    // string from getName.
    String label = new StringBuilder(String.valueOf(getName())).append(" for ").append(getTableName()).toString(); 
    ElementDescriptor descriptor = new ElementDescriptor(label);
    return descriptor;
  }

  @Override
  public boolean equals(Object otherObject) {
    if (this == otherObject) {
      return true;
    }
    
    if (otherObject == null) {
      return false;
    }

    if (!(otherObject instanceof IBufferInfo)) {
        return false;
    }
    IBufferInfo otherBuffer = (IBufferInfo)otherObject;
    if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherBuffer.getName())) {
        return false;
    }
    if (!CorePdtUtil.equivalentABLIdentifier(getTableName(), otherBuffer.getTableName())) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same normalized names as equals, so equal buffers share a hash code.
    return  CorePdtUtil.normalizeABLIdentifier(getName()).hashCode() + 
           (CorePdtUtil.normalizeABLIdentifier(getTableName()).hashCode() * 17);
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(getName());
    buffer.append(" for ");
    buffer.append(tableName == null ? "" : tableName);
    return buffer.toString();
  }

  /** {@inheritDoc} */
  public boolean isForTempTable() {
    return forTempTable;
  }

  /**
   * {@inheritDoc}
   */
  public void setForTempTable(boolean forTempTable) {
    this.forTempTable = forTempTable;
  }

  /** {@inheritDoc} */
  public boolean isTableUpdated() {
    // True exactly when a table object has been set. The table name alone does not count.
    if (table != null) {
        return true; 
    }
    return false;
  }
}
