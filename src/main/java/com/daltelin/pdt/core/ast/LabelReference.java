package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Node represents label reference, it points to related BlockLabel instance
 */
public class LabelReference extends ASTNode {

    /** Serial version UID */
    private static final long serialVersionUID = 1L;
    
    private BlockLabel label = null;
    
    public BlockLabel getLabel() {
        return label;
    }
    
    public void setLabel(BlockLabel label) {
        this.label = label;
    }

    @Override
    public void accept(ASTVisitor visitor) {
        // Only this node is visited; children are not walked.
        visitor.visit(this);
    }
}
