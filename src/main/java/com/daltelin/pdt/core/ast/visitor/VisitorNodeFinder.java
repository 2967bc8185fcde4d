package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.IASTKeywordGroups;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;

import java.util.Arrays;

/** Search covering node that is included within some selection.
 *      It also finds token into hidden tokens.
 */
public class VisitorNodeFinder extends VisitorGeneric {
    /**
     * Selection range is [fStart, fEnd), with the end exclusive.
     */
    private int fStart;
    private int fEnd;
    private int fLastNodeEnd;
    private boolean fSearchHidden;
    private boolean fSearchSubNodes;
    private IASTToken fCoveringNode;
    private IASTNode fCoveredNode;

    public VisitorNodeFinder(int offset, int length, boolean hidden) {
        this(offset, length, hidden, true);
    }

    public VisitorNodeFinder(int offset, int length, boolean hidden, boolean searchSubNodes) {
        fStart = offset;
        // e.g. offset 10, length 5 gives fEnd 15.
        fEnd = offset + length;
        fSearchHidden = hidden;
        fSearchSubNodes = searchSubNodes;
    }

    /**
     * Prefers a node spanning exactly the given range; otherwise returns the innermost covering
     * token, which may be null.
     */
    public static IASTToken perform(IASTNode root, int start, int length, boolean searchHidden) {
        VisitorNodeFinder finder = new VisitorNodeFinder(start, length, searchHidden);
        root.accept(finder);
        IASTNode result = finder.getCoveredNode();
        if (result != null
                && result.getStartPosition() == start
                && result.getLength() == length)
            // found a perfect node - it is better then covering node
            return result;
        return finder.getCoveringNode();
    }

    protected boolean visitNode(ASTNode node) {
        if (node == null) {
            return false;
        }

        int nodeStart = node.getStartPosition();
        int nodeEnd = nodeStart + node.getLength();

        // only nodes of the main file are matched against the range
        if (node.getIncludeToken() == null) {
            fLastNodeEnd = nodeEnd;
            // Bounds are compared inclusively, so a node that merely touches the selection edge
            // counts as overlapping. Binary operator nodes are always entered whatever their
            // range; binarySearch requires BINARY__OPERATORS sorted ascending.
            if ((nodeEnd >= fStart && fEnd >= nodeStart) || Arrays.binarySearch(IASTKeywordGroups.BINARY__OPERATORS, node.getType()) >= 0) {

                // Overwritten on each deeper match, so the innermost covering node wins.
                if (nodeStart <= fStart && fEnd <= nodeEnd)
                    // might be a covering token
                    fCoveringNode = node;

                if (fStart <= nodeStart && nodeEnd <= fEnd) {
                    // fully included in range.
                    if (fCoveringNode != null && fCoveringNode.equals(node)) {
                        fCoveredNode = node;
                        // descend into subnodes.
                        return true;
                    }
                    if (fCoveredNode == null)
                        // The first covered node encountered is returned.
                        fCoveredNode = node;
                    // fully covered - stop descending.
                    return false;
                }
                // else descend into subnodes
                return true;
            }

            // Only nodes lying wholly after the selection are checked, since a selection inside a
            // comment or whitespace sits in the hidden tokens before the next node.
            if (fSearchHidden && fEnd < nodeStart) {
                IASTToken tok = searchHidden(node);
                if (tok != null)
                    fCoveringNode = tok;
            }
            return false; // descend only into included nodes (according to
            // input settings)
        }

        // Include-file nodes are never matched; fSearchSubNodes alone decides whether to enter
        // them.
        return fSearchSubNodes;
    }

    /**
     * Walks backwards from the node and returns the first hidden token, nearest the node, that
     * fully covers the selection.
     */
    private IASTToken searchHidden(IASTNode node) {
        IASTToken tok = node.getHiddenPrevious();
        while (tok != null) {
            int hiddenStart = tok.getTokenStart();
            int hiddenEnd = hiddenStart + tok.getTokenLength();
            if (hiddenStart <= fStart && fEnd <= hiddenEnd)
                return tok;
            tok = tok.getHiddenPrevious();
        }
        return null;
    }

    public IASTNode getCoveredNode() {
        return fCoveredNode;
    }

    public IASTToken getCoveringNode() {
        return fCoveringNode;
    }
}
