package com.daltelin.core.metadata;

/**
 * Mode of a parameter: INPUT, OUTPUT or INPUT-OUTPUT.
 */
public enum ParameterMode
{
    INPUT ("INPUT"),
    OUTPUT ("OUTPUT"),
    INPUT_OUTPUT ("INPUT-OUTPUT");

    private String keyword;

    ParameterMode(String keyword)
    {
        this.keyword = keyword;
    }

    /**
     * @return the ABL keyword of this mode
     */
    public String getName() { return this.keyword; }

    @Override
    public String toString() { return this.keyword; }

    /**
     * @param mode the parameter mode as stored in r-code (see {@link ParameterTypes});
     *        a buffer parameter is INPUT-OUTPUT
     * @return the parameter mode, INPUT for any other code
     */
    public static ParameterMode getParameterMode(int mode)
    {
        switch (mode)
        {
        case ParameterTypes.MODE_OUTPUT:
            return OUTPUT;
        case ParameterTypes.MODE_INPUT_OUTPUT:
        case ParameterTypes.MODE_BUFFER:
            return INPUT_OUTPUT;
        default:
            return INPUT;
        }
    }
}
