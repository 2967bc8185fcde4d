/*
 * A symbol for a trigger whose signature carries an option read from the syntax tree. The
 * tree-based constructor places the symbol at the identifier's first child and takes its
 * containing block from the symbol table. identifyOptions then stores the text of the token that
 * follows the ON child of the trigger block.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

public class TriggerSymbol extends Symbol
{
    public TriggerSymbol(String name, int kind, String type)
    {
        super(name,
              kind,
              type);
    }

    public TriggerSymbol(SymbolTable st, IASTNode identifier, String name, int kind, String type)
    {
        super(name,
              kind,
              type);

        IASTNode node = identifier.getFirstChild1();
        int startPosition = node.getStartPosition();
        int length = node.getLength();
        setStartPosition(startPosition);
        // The end position is the start plus the token length, so a token at 120 with length 8
        // ends at 128.
        setEndPosition(startPosition + length);
        setContainingBlock(st.getContainingNode());
        setContainingNode(node);

        identifyOptions(identifier, name, kind, type);
    }

    @Override
    public String getSignature()
    {
        // For base signature "x" and option "y" the result is "x(y)"; with a null or empty option
        // the base signature is returned unchanged.
        if (option != null && option.length() > 0)
        {
            return super.getSignature() + '(' + option + ')';
        }
        else
        {
            return super.getSignature();
        }
    }
    
    private void identifyOptions(IASTNode identifier, String name, int kind, String type)
    {
        IASTNode triggerBlock = identifier;
        // An identifier that is not itself of the trigger block node type sits two levels below
        // the block, so its grandparent is used.
        if (identifier.getType() != 180)
        {
            triggerBlock = identifier.getParent().getParent();
        }
        // the option is the token following the ON keyword
        IASTNode on = triggerBlock.getChild(258);
        if (on != null)
        {
            IASTNode sibling = on.getNextSibling1();
            option = sibling.getText();            
        }
    }
}
