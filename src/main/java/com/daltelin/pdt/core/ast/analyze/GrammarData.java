/*
 * Serializable container for a built grammar: the rule array, the overall start rule plus separate
 * start rules for IF and CASE parsing, a lookup from rule debug name to rule, named rule IDs,
 * statement start keywords and a text-to-token-type map. The constructor fills the lookup map; the
 * other parts are set afterwards through package-level setters and read back through getters that
 * return null for unknown keys.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.io.Serializable;
import java.util.HashMap;

public final class GrammarData implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected static final int OFF = 10000;
	
	static final String RULE_OE = "openedge__unit";
	static final String RULE_CASE = "case__block";
	static final String RULE_IF = "ifte__stmt";
	static final String RULE_STMT = "stmt";
	
	private Rule[] rules;
	private Rule   startRule;
	private Rule   caseStartRule;
	private Rule   ifStartRule;
	private HashMap<String, Rule> ruleMap = new HashMap<String, Rule>();
	private HashMap<String, Integer> namedRules = new HashMap<String, Integer>();
	private String[] startKeywords = new String[0];
	private HashMap<String, Integer> missingTokens = new HashMap<String, Integer>();
	
	
    protected GrammarData(Rule[] rules, Rule startRule, HashMap<String, Integer> namedRules)
    {
        this.rules = rules;
        this.startRule = startRule;
        this.namedRules = namedRules;
        
        // Rules are keyed by their dbgval, so a later rule with the same debug name replaces an
        // earlier one in the map.
        for (Rule rule : rules)
            this.ruleMap.put(rule.dbgval, rule);        
    }
    
    
    /**
     * Argument order is IF first, then CASE; both stay null until this is called.
     */
    void setStartRules(Rule ifStartRule, Rule caseStartRule)
    {
        this.ifStartRule = ifStartRule;
        this.caseStartRule = caseStartRule;        
    }
    
    
    void setStatementStartKeywords(String[] keywords)
    {
        this.startKeywords = keywords;
    }
    
    
    protected Rule getStart()
    {
        return startRule;
    }
    
    
    protected Integer getID(String name)
    {
        return namedRules.get(name);
    }
    
    
    protected Rule getIfStart()
    {
        return ifStartRule;        
    }
    
    
    protected Rule getCaseStart()
    {
        return caseStartRule;        
    }
    
    
    public Rule getRule(String ruleName)
    {
        if (ruleMap.containsKey(ruleName))
            return ruleMap.get(ruleName);
        else
            return null;
    }
    
    
    Rule[] getRules()
    {
        // Returns a new array so callers can reorder or overwrite entries without touching the
        // stored rules; the Rule objects themselves are shared.
        Rule[] copy = new Rule[rules.length];
        System.arraycopy(rules, 0, copy, 0, rules.length);
        return copy;
    }
    
    
    protected String[] getStatementStarts()
    {
        return startKeywords;
    }
    
    
    void setMissingTokens(HashMap<String, Integer> tokenMap)
    {
        this.missingTokens = tokenMap;
    }
    
    
    /**
     * Null when the text is not in the map set by setMissingTokens; before that call the map is
     * empty.
     */
    public Integer getTokenType(String txt)
    {
        return this.missingTokens.get(txt);
    }
    
    
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append("start:");
        buffer.append(startRule);
        buffer.append("\n");
        
        buffer.append("start if:");
        buffer.append(ifStartRule);
        buffer.append("\n");        

        buffer.append("start case:");
        buffer.append(caseStartRule);
        buffer.append("\n");        
        
        for (BaseNode rule : rules)
        {
            buffer.append(rule);
            buffer.append("\n");
        }
        return buffer.toString();
    }
}
