package com.daltelin.core.metadata;

import com.daltelin.core.metadata.impl.DataType;

import java.util.Collections;
import java.util.List;

/**
 *
 *This is proxy class to hold scalar data types (For e.g Integer, Character etc).
 */
public class ScalarDataType implements IDataType {

  private static final long serialVersionUID = 1L;

  /**
   * Name of the datatype.
   */
  private final String name;

  /**
   * Associated AST token for this datatype.
   */
  private final int astTokenID;

  /**
   * The code for this datatype in OpenEdge. Allows for <code>switch</code>
   * statements.
   */
  private final int dTypeConst;

  /** The CLR equivalent of this datatype. */
  private final IDataType clrType;

  /** Optional default value for this scalar type */
  private final Object defaultValue;

  /**
   * Constructs a new scalar IDataType proxy.
   *
   * @param name The datatype name
   * @param astTokenID The relevant AST token ID for this datatype
   * @param dType The dType constant for this constructor
   * @param clrTypeName The corresponding CLR scalar type's fully qualified
   *          classname
   */
  public ScalarDataType(String name, int astTokenID, int dType, String clrTypeName) {
    // No default value; getDefaultValue returns null for types built this way.
    this(name, astTokenID, dType, clrTypeName, null);
  }

  /**
   * Constructs a new scalar IDataType proxy.
   *
   * @param name The datatype name
   * @param astTokenID The relevant AST token ID for this datatype
   * @param dType The dType constant for this constructor
   * @param clrTypeName The corresponding CLR scalar type's fully qualified
   *          classname
   * @param defaultValue The default value supplied on IDataType
   */
  public ScalarDataType(String name, int astTokenID, int dType, String clrTypeName,
      Object defaultValue) {
    // Name is required because getABLName and toString call methods on it without null checks.
    if (name == null) throw new IllegalArgumentException("DataType name cannot be null.");
    this.name = name;
    this.astTokenID = astTokenID;
    dTypeConst = dType;
    // The CLR type is always wrapped in a new DataType, so getCLRType and getDotNetName never see
    // a null field even when clrTypeName is null.
    this.clrType = new DataType(clrTypeName);
    this.defaultValue = defaultValue;
  }

  /**
   * Scalar types have no associated object type.
   *
   * @return null
   */
  @Override
  public ITypeInfo getObjectType() {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public String getDataTypeName() {
    return name;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isScalar() {
    // Every dType counts as scalar except 42; equals relies on this flag before comparing dType
    // values.
    return (dTypeConst != 42) ? true : false;
  }

  /**
   * Scalar types have no extent.
   *
   * @return 0
   */
  public int getExtent() {
    return 0;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Scalar Data Type Name:");
    sb.append(this.getDataTypeName());
    return sb.toString();
  }

  /**
   * Gets the AST token type associated with this scalar datatype proxy.
   *
   * @return the relevant AST token ID for this datatype
   */
  public int getAstTokenID() {
    return astTokenID;
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   * Two scalar data types are considered equal if they have the same
   * {@link #getDType()} constant.
   *
   * @see Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;

    if (obj instanceof IDataType) {
      IDataType dataType = ((IDataType) obj);

      // A mismatch in the scalar flag rejects the other object before any dType check.
      if (dataType.isScalar() != isScalar()) return false;
      if (obj instanceof ScalarDataType) {
        ScalarDataType scalarType = (ScalarDataType) obj;
        if (scalarType.getDType() == this.getDType()) return true;
      }

    }
    return false;
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   * A scalar data type's hash code is just the <code>dType</code> constant.
   *
   * @see Object#hashCode()
   */
  @Override
  public int hashCode() {
    return this.getDType();
  }

  /**
   * Gets the <code>dType</code> constant for this scalar datatype proxy.
   *
   * @return the relevant <code>dType</code> constant for this datatype
   */
  public int getDType() {
    return dTypeConst;
  }

  /** {@inheritDoc} */
  @Override
  public IDataType getCLRType() {
    return clrType;
  }

  /** {@inheritDoc} */
  @Override
  public String getABLName(boolean upperCaseNames) {
    // The case change uses the default locale, so the result can vary with the platform locale.
    return (upperCaseNames) ? getDataTypeName().toUpperCase() : getDataTypeName().toLowerCase();
  }

  /** {@inheritDoc} */
  @Override
  public String getBaseTypeName() {
    return getDataTypeName();
  }

  /**
   * Scalar types have no children - so this just returns an empty list.
   *
   * @return an empty <code>List</code> of <code>IDataType</code>s
   */
  @Override
  public List<IDataType> getChildren() {
    return Collections.emptyList();
  }

  /** {@inheritDoc} */
  @Override
  public String getDotNetName() {
    return clrType.getDataTypeName();
  }

  /**
   * Scalar data types have no generic type names - so this just returns
   * <code>null</code>.
   *
   * @return null
   */
  @Override
  public String getGenericTypeName() {
    return null;
  }

  /**
   * Scalar data types have no inner type names - so this just returns
   * <code>null</code>.
   *
   * @return null
   */
  @Override
  public IDataType getInnerTypeName() {
    return null;
  }

  /**
   * Scalar data types have no outer type names - so this just returns
   * <code>null</code>.
   *
   * @return null
   */
  @Override
  public IDataType getOuterTypeName() {
    return null;
  }

  /**
   * Scalar data types have no generic type arguments - so this just returns
   * an empty list.
   *
   * @return an empty <code>List</code> of <code>IDataType</code>s
   */
  @Override
  public List<IDataType> getTypeArguments() {
    return Collections.emptyList();
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasChildren() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isInnerTypeName() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public IDataType getScalarTypeName() {
    // A scalar type is its own scalar type, so callers can ask any IDataType for it without
    // special cases.
    return this;
  }

  /** {@inheritDoc} */
  @Override
  public Object getDefaultValue() {
    return defaultValue;
  }

}
