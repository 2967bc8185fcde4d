package com.daltelin.core.ooabl.model;

import com.daltelin.core.otm.ParameterInfo;

/**
 * Represents a <code>PROPERTY</code>.
 * 
 */
public interface IPropertyInfo extends IMemberInfo
{

    /**
     * Detects whether or not this property is indexed and therefore an array.
     * 
     * @return true if indexed property, false if not
     */
    public boolean isIndexed();

    /**
     * Gets the parameters for this property as related to indexed getter/setters.
     * 
     * @return the parameters, empty array if no parameters
     */
    public ParameterInfo[] getParameters();

}
