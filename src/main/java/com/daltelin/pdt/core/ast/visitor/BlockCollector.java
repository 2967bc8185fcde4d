/*
 * Keeps, in call order, each node given to visitNode that is a folding block with its token in the
 * main file; getBlockNodes returns that list itself.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.ASTNode;

import java.util.ArrayList;
import java.util.List;

public class BlockCollector extends VisitorGeneric {
    private List        blocks = new ArrayList();

    public boolean visitNode(ASTNode node) {
        if (node.isFoldingBlock() && node.isTokenInMainFile()) {
        	blocks.add(node);
        }
        return true;
    }

    public List getBlockNodes() {
        return blocks;
    }
}
