/*
 * Walks compiled grammar rules against a sequence of input words to collect completion proposals.
 * Each search builds a fresh SearchState from the SearchArg, looks up the start rule and descends
 * its blocks recursively. search(Block) applies a block's context annotation, searchAlt tries each
 * alternative from the same start position, searchReg chains children in sequence, and
 * searchLiteral matches terminals or follows rule references. Every step returns a SearchStatus
 * listing the input positions reachable after a match. The SearchState is shared by the whole
 * walk, and its proposals form the result; empty input gets one cached result shared by all
 * instances.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.util.ArrayList;

public class KeywordSearcher
{    
    /**
     * Replaced at each search; it holds the input position, context code, block stack, depth
     * counts and proposals used by all of the recursive methods.
     */
    SearchState searchState;      // current search state
    GrammarData ablGrammar ;    // Compiled OpenEdge grammar data

    private static SearchResult emptySearchResult = null;
    
    /**
     * Uses the grammar cached by KeyReader, which is null if it could not be loaded.
     */
    public KeywordSearcher()
    {
        ablGrammar = KeyReader.getGrammar();    
    }
    
    public KeywordSearcher(GrammarData grammar)
    {
        ablGrammar = grammar;
    }
    
    /**
     * Wraps each string as a SearchWord and searches from the default start rule; e.g. {"FOR",
     * "EACH"} becomes a two-word SearchArg.
     */
    public SearchResult search(String[] data)
    {
        SearchWord[] inputData = new SearchWord[data.length];
        for (int i = 0; i < data.length; i++)
            inputData[i] = new SearchWord(data[i]);
        
        return search(new SearchArg(inputData), SpecialRules.getDefaultStartRule());
    }
    
    public SearchResult search(SearchArg input)
    {
        return search(input, SpecialRules.getDefaultStartRule());
    }
    
    public SearchResult search(SearchArg input, String searchRule)
    {
        // Empty input skips the grammar walk and reuses the cached empty result.
        if (input. getWords().length == 0)
            return getEmptySearchResult();
        
        return internalSearchRule(input, searchRule);
    }

    private SearchResult internalSearchRule(SearchArg input, String searchRule)
    {
        // A new state per search keeps positions and proposals from earlier searches out of this
        // one.
        searchState = new SearchState(input);
        searchState.setClassFile(input.classFile);

        // If the rule name is unknown or the rule has no main block, nothing is walked and the
        // proposals come from the untouched new state.
        Rule startRule = ablGrammar.getRule(searchRule);
        if (startRule != null && startRule.mainBlock != null)
            search(startRule.mainBlock);
        return searchState.getProposals();
    }

    /**
     * Computed once by searching the default start rule with no words; the field is static, so
     * every instance reuses this first result.
     */
    private SearchResult getEmptySearchResult()
    {
        if (emptySearchResult == null)
            emptySearchResult = internalSearchRule(new SearchArg(new SearchWord[0]), SpecialRules.getDefaultStartRule());
        return emptySearchResult;
    }

    /**
     *   Search through a given block. 
     *   Applies the context set in the block's annotation and checks
     *   whether the search can continue. Most major portions are handled
     *   by the ALT search and REG search methods.
     */
    private SearchStatus search(Block block)
    {    
        // Pushed so that nested searches can see the enclosing blocks; every return path pops it
        // again.
        searchState.blocks.push(block);

        /* make annotations visible */
        int oldCtx = searchState.ctx;
        // Context codes are 1 for new_name, 2 for widget_ctx and 3 for handle_ctx, checked in that
        // order so the first match wins. Without any of these properties the enclosing context
        // stays in force. The previous value is restored on every exit, so the context applies
        // only inside this block.
        if (block.annotation != null)
        {
            GrammarAnnotation annotation = block.annotation;
            if (annotation.hasProperty("new_name"))
                searchState.ctx = 1;
            else if (annotation.hasProperty("widget_ctx"))
                searchState.ctx = 2;
            else if (annotation.hasProperty("handle_ctx"))
                searchState.ctx = 3;
        }

        /* Stop early when the search state does not allow going further. */
        if (!searchState.canContinueSearch()) {
            // The context and the block push are undone before the early failure, leaving the
            // caller's state as it was.
            searchState.ctx = oldCtx;
            searchState.blocks.pop();
            return new SearchStatus(false);
        }

        SearchStatus status = null;

        // An alternative block with only one child is searched as a regular sequence, since there
        // is only one choice.
        if (block.alt && block.children.length > 1)
            status = searchAlt(block);
        else
            status = searchReg(block);

        searchState.ctx = oldCtx;

        searchState.blocks.pop();
        return status;
    }

    /* merge only new values */
    private void merge(ArrayList<Integer> mainQ, ArrayList<Integer> subQ)
    {
        // Keeps the order of first appearance and drops duplicates.
        for (int i=0; i<subQ.size(); i++)
        {
            int val = subQ.get(i);
            if (!mainQ.contains(val))
                mainQ.add(val);
        }
    }
    
    private void merge(ArrayList<Integer> mainQ, int val)
    {
        if (!mainQ.contains(val))
            mainQ.add(val);
    }

    /**
     *   Search alternative groups. This can have huge impact on 
     *   the grammar data, when there are very long top level
     *   alternative statements, for e.g.
     *   
     *     statement ||
     *        code1 |
     *        code2 |
     *        code3 |
     *        code4 ||
     *        code5  --->  ca1 + ca2 + ca3 ... cb1 + cb2 + cb3
     *        ..           codea |
     *        ..           codeb 
     *        codez
     */
    private SearchStatus searchAlt(Block block) 
    {    
        // Starts as a failure; success is recomputed from the collected positions at the end.
        SearchStatus status = new SearchStatus(false);
        
        int startPosition = searchState.mark();
        // A skippable block may match nothing, so the position before it also counts as a
        // reachable end.
        if (block.skip)
            status.addPosition(startPosition);
                
        // Positions to accept/reject
        ArrayList<Integer> positions = new ArrayList<>();
        
        int altCount = 0;       // Status of ALT matches
        
        for (int i=0; i<block.children.length; i++)
        {
            BaseNode altNode = block.children[i];

            // Every alternative restarts from the same start position, independently of the other
            // alternatives.
            positions.clear();
            positions.add(startPosition);

            while (!positions.isEmpty()) 
            {
                boolean tSuccess = false;
                int position = positions.remove(0);
                // Earlier attempts moved the input position, so each candidate rewinds to the
                // position it was queued with.
                searchState.rewind(position);
                
                if (altNode instanceof Block)
                {
                    Block gb = (Block) altNode;
                    SearchStatus tStatus = search(gb);
                    tSuccess = tStatus.success;

                    if (tSuccess)
                    {
                        altCount++;
                        merge(status.getPositions(), tStatus.getPositions());

                        /* for REPEATS, revisit the accepted positions 
                         * to continue searching.
                         */
                        if (gb.repeat)
                        {
                            // A repeating block queues each end position it reached, except the
                            // one it started from, so it is tried again from there; e.g. starting
                            // at 2 and ending at 3 and 4 queues 3 and 4.
                            for(int p: tStatus.getPositions()) {
                                if (p != position)
                                    positions.add(p);
                            }
                        }
                    }
                } 
                else
                {
                    // A literal ends at one position after its match and is not repeated.
                    SearchStatus tStatus = searchLiteral(altNode);
                    if (tStatus.success) {
                        altCount++;
                        merge(status.getPositions(), tStatus.getPositions());
                    }
                }
            }        
        }
        
        // With no successful alternative and no skip flag, the whole group fails.
        if (!block.skip && altCount == 0)
            return new SearchStatus(false);
        
        // Success means at least one end position; e.g. a skippable group whose alternatives all
        // fail still succeeds with only its start position.
        status.success = status.getPositions().size() > 0;
        return status;
    }
    
    /* search literals */
    private SearchStatus searchLiteral(BaseNode value)
    {
        // return value
        SearchStatus status = new SearchStatus(false);
        boolean tSuccess = false;     // Temporary success status
        
        // Rule references that are not yet interpreted are expanded recursively; literals and
        // interpreted nodes are matched directly against the input.
        if (!value.interpreted && value.type != BaseNode.TYPE_LITERAL)
        {
            /** non-terminals require recursive rule parsing */
            if (value.type == BaseNode.TYPE_REF)   
            {
                Reference ref = (Reference)value;    
                /** 
                 *  Check for possible literals or rules having self-descent
                 *  and avoid parsing too deep.
                 */
                if (searchState.allowDescent(ref.dbgval))
                {
                    // The depth for this rule name is raised around the nested search and lowered
                    // afterwards whether or not it matched, so allowDescent sees only the active
                    // descent.
                    searchState.incrementDepth(ref.dbgval);
                    SearchStatus tStatus = search(ref.rule.mainBlock);
                    tSuccess = tStatus.success;
                    if (tSuccess)
                        merge(status.getPositions(), tStatus.getPositions());
                    searchState.decrementDepth(ref.dbgval);
                }
            }
            else
                System.out.println("wrong:" + value);
        }
        /** match terminals (typically keywords) and interpreted nodes */
        else
        {
            // After a successful match, the state's mark is the single new end position.
            tSuccess = searchState.match(value);
            if (tSuccess)
                merge(status.getPositions(), searchState.mark());
        }
        status.success = tSuccess;
        return status;
    }
    
    /**
     *   Search regular groups. Each child is matched in sequence from
     *   all positions reached by the previous child.
     */
    private SearchStatus searchReg(Block block) 
    {
        // Starts as a success and is ANDed with each child's outcome, so one child that reaches no
        // position fails the whole sequence.
        SearchStatus status = new SearchStatus(true);
        
        int startPosition = searchState.mark();
        // A skippable sequence can also end where it started.
        if (block.skip)
            status.addPosition(startPosition);
                
        // Positions to accept/reject
        ArrayList<Integer> positions = new ArrayList<>();
         
        ArrayList<Integer> nextPositions = new ArrayList<>();
        nextPositions.add(startPosition);
        
        for (int i = 0; i<block.children.length; i++) {
            
            BaseNode node = block.children[i];

            // The ends reached by the previous child become the start points for this child; e.g.
            // if child 1 ends at 3 and 5, child 2 is tried from both.
            positions.addAll(nextPositions);
            nextPositions.clear();

            while (!positions.isEmpty()) 
            {
                boolean tSuccess = false;
                int position = positions.remove(0);
                searchState.rewind(position);
                
                if (node instanceof Block)
                {
                    Block gb = (Block) node;
                    SearchStatus tStatus = search(gb);
                    tSuccess = tStatus.success;

                    if (tSuccess)
                    {
                        merge(nextPositions, tStatus.getPositions());
                        /* for REPEATS, revisit the accepted positions 
                         * to continue.
                         */
                        if (gb.repeat)
                        {
                            // Same repeat handling as in searchAlt: the new end positions are
                            // queued so the repeating block is tried again from each of them.
                            for(int p: tStatus.getPositions()) {
                                if (p != position)
                                    positions.add(p);
                            }
                        }
                    }
                }
                else
                {
                    SearchStatus tStatus = searchLiteral(node);
                    if (tStatus.success)
                        merge(nextPositions, tStatus.getPositions());
                }
            }
            // After a failure nextPositions is empty, so the remaining children get no start
            // positions and are not tried.
            status.success = status.success && nextPositions.size() > 0;
        }
        
        if (status.success)
        {
            // Only a fully matched sequence contributes its final positions; a failed skippable
            // sequence keeps just its start position.
            merge(status.getPositions(), nextPositions);
        }
        status.success = status.getPositions().size() > 0 ;
        return status;
    }
}
