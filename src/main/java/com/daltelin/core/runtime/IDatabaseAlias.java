/*
 * Pairs an alias string with the IDatabaseSchema it refers to.
 */
package com.daltelin.core.runtime;

public interface IDatabaseAlias
{
    public IDatabaseSchema getRealDatabase();

    public String getAlias();
}
