package com.daltelin.core.metadata;

/**
 * Kind of a parameter: a variable, a temp-table, a buffer or a dataset.
 */
public enum ParameterType
{
    VARIABLE ("VARIABLE"),
    TABLE ("TABLE"),
    BUFFER ("BUFFER"),
    DATASET ("DATASET");

    private String name;

    ParameterType(String name)
    {
        this.name = name;
    }

    /**
     * @return the ABL keyword of this parameter type
     */
    public String getName() { return this.name; }

    /**
     * @param type the parameter type as stored in r-code (see {@link ParameterTypes})
     * @return the parameter type, VARIABLE for any other code
     */
    public static ParameterType getParameterType(int type)
    {
        switch (type)
        {
        case ParameterTypes.ELEMENT_TEMP_TABLE:
            return TABLE;
        case ParameterTypes.ELEMENT_BUFFER:
            return BUFFER;
        case ParameterTypes.ELEMENT_DATASET:
            return DATASET;
        default:
            return VARIABLE;
        }
    }
}
