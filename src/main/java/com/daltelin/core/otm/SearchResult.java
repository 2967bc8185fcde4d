/*
 * Holds two lists of matched elements, the full set of matches and excatMatch, storing and
 * returning each exactly as passed, with no copying or null checks.
 */
package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.IElementInfo;

import java.util.List;

public class SearchResult {
    private List<IElementInfo> matchedResults;
    private List<IElementInfo> excatMatch;

    public List<IElementInfo> getMatchedResults() {
        return matchedResults;
    }

    public void setMatchedResults(final List<IElementInfo> matchedResults) {
        this.matchedResults = matchedResults;
    }

    public List<IElementInfo> getExcatMatch() {
        return excatMatch;
    }

    public void setExcatMatch(final List<IElementInfo> excatMatch) {
        this.excatMatch = excatMatch;
    }

}
