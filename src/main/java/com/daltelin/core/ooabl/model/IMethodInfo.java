package com.daltelin.core.ooabl.model;

import com.daltelin.core.otm.ParameterInfo;

/**
 * Represents a routine, function, or method.
 * 
 */
public interface IMethodInfo extends IMemberInfo
{

    /**
     * Gets the short display name for this member.
     * 
     * @return the short display name
     */
    public String getShortDisplayName();

    /**
     * Detects if this method is a constructor or not.
     * 
     * @return true if constructor, false if not
     */
    public boolean isConstructor();

    /**
     * Gets the parameter information for this member.
     * 
     * @return the parameter information, empty array if no parameters
     */
    public ParameterInfo[] getParameters();

}
