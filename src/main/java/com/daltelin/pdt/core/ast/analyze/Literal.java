/*
 * Grammar node for a terminal token, tagged as a literal with its token id and text, carrying
 * matched text, a reserved flag and compound keywords shown by toString only in debug mode.
 */
package com.daltelin.pdt.core.ast.analyze;

public final class Literal extends BaseNode 
{
    private static final long serialVersionUID = 1L;

    protected String actualText;
    protected boolean reserved;
    protected String[] compoundKeys = new String[0];

    protected Literal(String value, int tokenID)
    {
        super(TYPE_LITERAL, tokenID, value);
    }

    /**
     * True when at least one compound key is set; the array starts empty.
     */
    protected boolean hasCompoundKeyword()
    {
        if (compoundKeys.length > 0)
            return true;
        return false;
    }


    protected String getValue() 
    { 
        return dbgval; 
    }

    @Override
    public String toString() 
    {
        // Output is padded with spaces; e.g. in debug mode uid 7, text DO and keys {A} give "
        // 7:DO:/A  ".
        StringBuilder buffer = new StringBuilder();
        buffer.append(" ");
        buffer.append(uid);
        if (BaseNode.DEBUG) {
            buffer.append(":");
            buffer.append(dbgval);
            if (compoundKeys.length > 0)
            {
                buffer.append(":");
                for (String key: compoundKeys)
                {
                    buffer.append("/");
                    buffer.append(key);
                    buffer.append(" ");
                }
            }
        }
        buffer.append(" ");
        return buffer.toString();
    }
}
