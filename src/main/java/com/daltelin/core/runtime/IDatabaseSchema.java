/*
 * Holds tables, with lookup by name returning either one table or a list.
 */
package com.daltelin.core.runtime;

import java.util.List;

public interface IDatabaseSchema extends IDatabaseData
{
    List<IDatabaseTable> getTables();

    IDatabaseTable getTable(String name);

    List<IDatabaseTable> getTables(String name);
}
