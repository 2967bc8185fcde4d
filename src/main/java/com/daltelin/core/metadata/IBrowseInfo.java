/*
 * Describes a browse member, exposing its query by name and as query info.
 */
package com.daltelin.core.metadata;

public interface IBrowseInfo extends IMemberInfo {
    
    public String getQueryName();
    
    public IQueryInfo getQuery();

}
