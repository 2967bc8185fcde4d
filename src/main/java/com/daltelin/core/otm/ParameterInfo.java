package com.daltelin.core.otm;

import com.daltelin.core.metadata.AbstractParameter;
import com.daltelin.core.metadata.ParameterType;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.NamePool;

/**
 * Generic parameter class
 */
public class ParameterInfo  extends AbstractParameter implements IParameter
{

    /** Constants used in method parameter lists */
    public final static int SMINPUT     = 6028; /* VST_parm_input                             */
    public final static int SMINOUT     = 6110; /* VST_parm_inout                             */
    public final static int SMOUTPT     = 6049; /* VST_parm_output                            */

    /** Parameter type */
    private int m_parameterType = 0;

    /** Mode */
    private int m_mode;
    
    /** Extent */
    private int m_extent;
    
    /** Data type */
    private ABLDataType m_dataType;
    
    /** Parameter name */
    private String m_name = null;

    private int parameter_flags;

    /**
     * Creates a new instance of ParameterInfo
     * 
     * @param type 
     * @param mode 
     * @param extent 
     * @param dtype 
     * @param stype 
     */
    public ParameterInfo(int type, int mode, int extent, int dtype, String stype)
    {
        this(type, mode, extent, dtype, stype, null, 0);
    }

    /**
     * Creates a new instance of ParameterInfo
     * 
     * @param type 
     * @param mode 
     * @param extent 
     * @param dtype 
     * @param stype 
     * @param name 
     */
    public ParameterInfo(int type, int mode, int extent, int dtype, String stype, String name)
    {
        this(type, mode, extent, dtype, stype, name, 0);
    }

    /**
     * Creates a new instance of ParameterInfo
     * 
     * @param type 
     * @param mode 
     * @param extent 
     * @param dtype 
     * @param stype 
     * @param name 
     * @param pflags 
     */
    public ParameterInfo(int type, int mode, int extent, int dtype, String stype, String name, int pflags)
    {
        m_parameterType = type;
        m_mode = mode;
        m_extent = extent;
        // stype must be resolved before ABLDataType is built, since table, buffer and dataset
        // parameters replace it.
        stype = getTypeName(type, dtype, stype);
        m_dataType = new ABLDataType(dtype, stype);
        // Names go through NamePool so equal strings are shared, and a null name stays null.
        if (name != null)
            m_name = NamePool.getCachedValue(name);
        parameter_flags = pflags;
    }
    
    /**
     * For types 3, 4 and 6 a dtype of 0 means the native kind. A nonzero dtype gives the handle
     * form for tables and datasets, while a buffer keeps stype. Other types keep stype as passed.
     */
    private String getTypeName(int type, int dtype, String stype)
    {
        switch (type)
        {
        case 4:
            if (dtype == 0)   // native buffer is not a class
            {
                stype = "buffer";
            }
            break;
        case 3:
            if (dtype == 0)   // native table is not a class
            {
                stype = "table";
            }
            else
            {
                stype = "table-handle";
            }
            break;
        case 6:
            if (dtype == 0)   // native dataset is not a class
            {
                stype = "dataset";
            }
            else
            {
                stype = "dataset-handle";
            }
            break;
        }
        return stype;
    }

    /**
     * Returns the m_name.
     * 
     * @return Returns the name.
     */
    @Override
    public String getName()
    {
        return m_name;
    }

    /**
     * Returns the m_dataType.
     * 
     * @return a data type string
     */
    @Override
    public String getDataType()
    {
        return m_dataType.getDataTypeName();
    }
    
    /**
     * Returns the m_dataType for CLR data types
     * 
     * @return a data type string
     */
    public String getCLRDataType()
    {
        return m_dataType.getCLRDataTypeName();
    }

    /**
     * Returns the mapped data type
     * 
     * @return a data type string
     */
    public String getMappedDataType()
    {
        return m_dataType.getMappedDataType();
    }

    /**
     * Returns whether this parameter is a unmapped class data type
     * 
     * @return true or false
     */
    @Override
    public boolean isClassDataType()
    {
        return m_dataType.isClass();
    }

    /**
     * Return the mode type
     * 
     * @return a mode type as a number
     */
    public int getModeType()
    {
        return m_mode;
    }
    
    /**
     * Return the mode type
     * 
     * @return the mode type as a string
     */
    @Override
    public String getMode()
    {
        switch (m_mode)
        {
            case SMINPUT:
                return "INPUT";
            case SMOUTPT:
                return "OUTPUT";
            case SMINOUT:
                return "INPUT-OUTPUT";
            // Any unrecognised mode code reads as INPUT, the same as SMINPUT.
            default:
                return "INPUT";
        }
    }

    /** 
     * Returns the m_extent.
     * 
     * @return extent value.
     */
    @Override
    public int getExtent()
    {
        return m_extent;
    }
    
    protected void setExtent(int extent)
    {
        m_extent = extent;
    }

    protected int getParamType()
    {
        return m_parameterType;
    }
    /**
     * Returns the parameter type.
     */
    @Override
    public ParameterType getParameterType()
    {
        // The stored int code is converted to a ParameterType on each call.
        return ParameterType.getParameterType(m_parameterType);
    }

    /**
     * Flag bits are tested independently: 1 append, 2 handle, 4 bind and 32 generic.
     */
    public boolean isBind() {
    if ((parameter_flags & 4) != 0) {
        return true;
        }
    return false;
    }

    public boolean isAppend() {
    if ((parameter_flags & 1) != 0) {
        return true;
        }
    return false;
    }

    public boolean isHandle() {
    if ((parameter_flags & 2) != 0) {
        return true;
        }
    return false;
    }

    public boolean isGeneric() {
    if ((parameter_flags & (1 << 5)) != 0) {
        return true;
        }
    return false;
    }
}
