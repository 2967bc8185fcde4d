/*
 * A table with its fields and indexes, each available as a full list or filtered by name; fields
 * can also be fetched singly.
 */
package com.daltelin.core.runtime;

import java.util.List;

public interface IDatabaseTable extends IDatabaseData
{
    String getTable();

    List<IDatabaseField> getFields();

    List<IDatabaseIndex> getIndexes();

    List<IDatabaseIndex> getIndexes(String name);

    IDatabaseField getField(String name);

    List<IDatabaseField> getFields(String name);
}
