package com.daltelin.core.metadata;

import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.util.CorePdtUtil;

public abstract class AbstractParameter 
{
    public abstract int getExtent();
    public abstract String getMode();
    public abstract String getDataType();
    
    /**
     * Tests whether the passed in object matches this one.
     */
    public boolean equals(Object obj)
    {
        // Only IParameter instances can match; the other argument's class is not otherwise
        // checked.
        if (obj instanceof IParameter)
        {
            IParameter param = (IParameter) obj;
            // Extent must match exactly, mode case-sensitively and data type ignoring case; both
            // modes and data types must be non-null.
            if (param.getExtent() == getExtent() && param.getMode().equals(getMode()) &&
                param.getDataType().equalsIgnoreCase(getDataType()))
                return true;
        }
        return false;
    }
    /**
     * Generates a hascode value that use the values of each of the properties 
     * in the Parameter.
     */
    public int hashCode()
    {
        // The data type is hashed ignoring case because equals ignores its case, so equal
        // parameters still hash alike.
        return getExtent() + getMode().hashCode() + CorePdtUtil.hashCodeIgnoreCase(getDataType());
    }
}
