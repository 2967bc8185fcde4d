/*
 * Adds an index's table, its name and the names of its fields.
 */
package com.daltelin.core.runtime;

public interface IDatabaseIndex extends IDatabaseData
{
    String getTable();

    String getIndex();

    String[] getIndexFields();
}
