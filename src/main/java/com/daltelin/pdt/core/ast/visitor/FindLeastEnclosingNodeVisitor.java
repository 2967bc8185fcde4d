package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.ASTNode;

/**
 * Implementation of a visitor to find node containing certain offset.
 * <p>
 * The constructor must be given a start position and a length. The visitor will traverse the
 * AST tree from top to bottom. For each node visited the visitor will check if the node covers
 * the given desired range. During visiting the visitor will update its internal representation
 * of the currently found node that covers the range. When the top level nodes does not cover
 * the desired range or no child node covers the desired range the visitor is done. The last
 * found node will be available by calling getFoundNode().
 * </p>
 */
public class FindLeastEnclosingNodeVisitor extends VisitorGeneric {
    protected ASTNode foundNode;
    protected int     startPosition  = -1;
    protected int     endPosition    = -1;
    protected int[]   nodeTypes      = null;

    public FindLeastEnclosingNodeVisitor(int start, int count) {
        startPosition = start;
        // For start 10 and count 5, endPosition is 15. A node starting at 8 with length 7 ends at
        // 15 and still counts as covering the range.
        endPosition = start + count;
    }

    public FindLeastEnclosingNodeVisitor(int start, int count, int[] nodeTypes) {
        this(start, count);
        this.nodeTypes = nodeTypes;
    }

    public ASTNode getFoundNode() {
        return foundNode;
    }

    public boolean visitNode(ASTNode node) {
        int start = node.getStartPosition();
        int end = start + node.getLength();

        // A covering node is recorded only if its type passes the filter, but true is still
        // returned so the search goes deeper. Each later match overwrites foundNode, so the last
        // covering match wins.
        if (start <= startPosition && end >= endPosition) {
            if (contains(node.getType())) {
                foundNode = node;
            }
            return true;
        } else {
            return false;
        }

    }

    private boolean contains(int type) {
        // A null filter accepts every node type, while an empty array accepts none.
        if (nodeTypes == null) {
            return true;
        } else {
            for (int i = 0; i < nodeTypes.length; i++) {
                if (type == nodeTypes[i]) {
                    return true;
                }
            }
            return false;
        }
    }
}
