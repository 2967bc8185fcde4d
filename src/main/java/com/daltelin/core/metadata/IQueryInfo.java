/*
 * Describes a query member by the buffer references it uses.
 */
package com.daltelin.core.metadata;

public interface IQueryInfo extends IMemberInfo {

    IBufferReferenceInfo[] getBuffers();
}
