/*
 * Named grammar rule whose main block is the root the searcher walks; it also holds compatible
 * rule ids and statement, recursive and re-entry flags.
 */
package com.daltelin.pdt.core.ast.analyze;

public final class Rule extends BaseNode {

    private static final long serialVersionUID = 1L;

    protected final Block mainBlock;
    protected int[]   compatibleRules;
    protected boolean stat = false;
    protected boolean recursive = false;
    protected boolean reEntry = false;
    
    protected Rule(String ruleName, int ruleID, Block mainBlock) 
    {
        super(TYPE_RULE, ruleID, ruleName);
        this.mainBlock = mainBlock;
    }

    @Override
    public String toString() 
    {
        if (DEBUG) return dbgval + ":" + uid + ":: " + mainBlock;
        else return " " + uid + ":: " + mainBlock;
    }
}
