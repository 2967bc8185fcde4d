/*
 * Input to a keyword search: the words plus relaxed name matching, a prefix and a class-file flag,
 * which KeywordSearcher copies into its state.
 */
package com.daltelin.pdt.core.ast.analyze;

public class SearchArg 
{
    SearchWord[] words;             // Abstracted array of words input
    boolean      relaxNames = false;       // Relaxed name matching
    String       prefix = "";        // prefix chars
    boolean      classFile = false;

    public SearchArg(SearchWord[] words) 
    {
        this.words = words;
    }
    
    public SearchWord[] getWords()
    {
        return words;
    }

    public boolean relaxNames()
    {
        return relaxNames;
    }
    
    /**
     *   Relax name matches.
     */
    public void relaxNames(boolean val)
    {
        relaxNames = val;
    }
    
    /**
     * A null prefix is ignored, so the prefix keeps its previous value, which starts empty.
     */
    public void setPrefix(String prefix)
    {
        if (prefix != null)
            this.prefix = prefix;
    }
    
    public String getPrefix()
    {
        return prefix;
    }
    
    public void setClassFile(boolean val)
    {
        this.classFile = val;
    }
}
