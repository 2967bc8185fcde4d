/*
 * Grammar node that names another rule by name and id and holds that Rule, whose main block the
 * searcher descends into.
 */
package com.daltelin.pdt.core.ast.analyze;

public final class Reference extends BaseNode
{
    private static final long serialVersionUID = 1L;

    protected Rule rule;

    protected Reference(String ruleName, int ruleID, Rule rule) 
    {
        super(TYPE_REF, ruleID, ruleName);
        this.rule = rule;
    }

    @Override
    public String toString() 
    {
        if (DEBUG) return " " + uid + ":" + dbgval + " ";
        else return " " + uid + " ";
    }
}
