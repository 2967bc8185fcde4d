/*
 * Base accessors, a database string and a data string, shared by schema, table, field and index
 * types.
 */
package com.daltelin.core.runtime;

public interface IDatabaseData
{
    String getDatabase();

    String getDataString();
}
