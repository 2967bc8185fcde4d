/*
 * Collects keywords, special characters and proposal categories. Adding a kind already present
 * appends its constraints to the existing category, so there is one category per kind. Keywords
 * are unique and never blank; special characters keep duplicates.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.util.ArrayList;
import java.util.List;

public class SearchResult
{
    private List<String> keywords;
    private List<String> specialChars; // embedded special characters
    private List<ProposalCategory> proposals;
    
    public SearchResult() 
    {
        keywords = new ArrayList<>();
        specialChars = new ArrayList<>();
        proposals  = new ArrayList<>();
    }

    public List<String> getKeywords()
    {
        return keywords;
    }

    public List<String> getSpecialChars()
    {
        if (specialChars == null)
            specialChars = new ArrayList<>();

        return specialChars;
    }

    public List<ProposalCategory> getProposals() 
    {
        return proposals;
    }
    
    /**
     * Null, empty or whitespace-only keys are ignored; e.g. " " is dropped, while "DO" is stored
     * once.
     */
    public void addKeyword(String key)
    {
        if (key == null || 
                key.trim().length() <= 0)
            return;

        if (!keywords.contains(key))
        {
            keywords.add(key);
        }
    }

    void addSpecialChar(String value) 
    {
        if (specialChars == null)
            specialChars = new ArrayList<String>();
        specialChars.add(value);
    }

    /**
     * The first category of the same kind receives the constraints; the passed object is stored
     * only when its kind is new.
     */
    public void addProposal(ProposalCategory proposal)
    {
        for (ProposalCategory existingProposal: proposals)
        {
            if (existingProposal.kind == proposal.kind) 
            {
                existingProposal.append(proposal);
                return;
            }
        }
        proposals.add(proposal);
    }
    
    @Override
    public String toString()
    {
        return proposals.toString() + keywords.toString();
    }
}
