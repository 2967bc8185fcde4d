/*
 * Adds to IDatabaseData a field's table, name, data type, label and extent.
 */
package com.daltelin.core.runtime;

import com.daltelin.core.metadata.IDataType;

public interface IDatabaseField extends IDatabaseData
{
    String getTable();

    String getField();

    IDataType getDataType();

    String getLabel();

    int getExtent();
}
