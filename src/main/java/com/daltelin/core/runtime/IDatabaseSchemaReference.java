/*
 * Identifies a database by GUID, name, key and timestamp, and exposes its schema root and alias
 * list.
 */
package com.daltelin.core.runtime;

import java.util.List;

public interface IDatabaseSchemaReference
{
    public String getDatabaseGUID();

    public String getDatabaseName();

    public IDatabaseSchema getSchemaRoot();

    public String getKey();

    public List<IDatabaseAlias> getAlias();

    public String getDatabaseTimeStamp();
}
