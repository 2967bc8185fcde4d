/*
 * Pairs a proposal kind with a list of data constraints; SearchResult merges categories of the
 * same kind by appending constraints.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.util.ArrayList;
import java.util.List;

public class ProposalCategory {

    /**
     * A single shared instance, so constraints added to it are seen by every user.
     */
    public static final ProposalCategory NONE = new ProposalCategory(ProposalKind.OTHER);
    
    public final ProposalKind kind;
    
    private ArrayList<DataConstraintPair> constraints = new ArrayList<>();
    
    public ProposalCategory(ProposalKind kind)
    {
        this.kind = kind;
    }
    
    public ProposalKind getProposalType()
    {
        return kind;
    }
    
    /**
     * Returns the live list, so changes made by the caller alter this category.
     */
    public List<DataConstraintPair> getConstraints() 
    {
        return constraints;
    }
    
    public void addConstraint(DataConstraintPair c) 
    {
        constraints.add(c);
    }
    
    /**
     * Appends every constraint of the other category, duplicates included, without comparing
     * kinds.
     */
    public void append(ProposalCategory proposal)
    {
        for (DataConstraintPair c: proposal.constraints)
            constraints.add(c);
    }
    
    @Override
    public String toString()
    {
        return kind.toString() + constraints.toString();
    }
    
}
