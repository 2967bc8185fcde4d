package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

/**
 * Symbol class for method declaration/invocation
 */
public class MethodSymbol extends Symbol {

    private String signature = null;

    /**
     * Create Symbol for method declaration
     *
     * @param name method name
     * @param kind symbol kind
     * @param type symbol type
     * @param methodNode method declaration node
     */
    public MethodSymbol(String name, int kind, String type, IASTNode methodNode) {
        super(name, kind, type);
        // methodNode must be a CallableDeclaration. The signature is read once here, so later
        // changes to the node are not reflected.
        signature = ((CallableDeclaration) methodNode).getSignature();
    }

    /**
     * Get method signature
     *
     * @return the signature
     */
    @Override
    public String getSignature() {
        return signature;
    }

}
