/*
 * Writes a subtree as indented XML text that builds up in one buffer. Branch nodes become an
 * opening and a closing element named by the node's fully qualified class name, with each child
 * visited in between one level deeper. Data members, expressions, identifiers and type names
 * become single self-closing elements that carry name, type or value attributes. Indentation is
 * two spaces per level, cut from a fixed 200-space array, so the level has to stay at or below
 * 100.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.ArgumentList;
import com.daltelin.pdt.core.ast.AssignTarget;
import com.daltelin.pdt.core.ast.Assignment;
import com.daltelin.pdt.core.ast.CompilationUnit;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.NewInstance;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;

import java.util.Arrays;

public class VisitorSerializeToXML extends ASTVisitor {
    private static final char[] SPACES = new char[200];
    private int xmlLevel = 0;
    private StringBuffer xml = new StringBuffer();

    static {
        Arrays.fill(SPACES, ' ');
    }

    protected final static class SimpleTokenVisitor extends ASTVisitor {
        /**
         * Token texts are joined with no separator, and each is passed through ASTNode.encode on
         * its own.
         */
        StringBuffer exp = new StringBuffer();

        public boolean visit(SimpleToken node) {
            int type = node.getType();
            // some token types are left out of the expression text
            if (type != 110 && type != 174 && type != 175
                    && type != 135)
                exp.append(ASTNode.encode(node.getText()));
            return true;
        }
    }

    /**
     * The level sets the indentation of the first element; output at level 1 starts with two
     * spaces.
     */
    public VisitorSerializeToXML(int level) {
        xmlLevel = level;
    }

    public boolean visit(VariableDeclarationStatement node) {
        serializeDataMember(node);
        return false;
    }

    public boolean visit(ArgumentDeclaration node) {
        serializeDataMember(node);
        return false;
    }

    public boolean visit(PropertyDeclaration node) {
        serializeDataMember(node);
        return false;
    }

    public boolean visit(ArgumentList node) {
        serializeBranch(node);
        return false;
    }

    public boolean visit(Assignment node) {
        serializeBranch(node);
        return false;
    }

    public boolean visit(CompilationUnit node) {
        serializeBranch(node);
        return false;
    }

    public boolean visit(ConstructorDeclaration node) {
        serializeBranch(node);
        return false;
    }

    public boolean visit(DestructorDeclaration node) {
        serializeBranch(node);
        return false;
    }

    public boolean visit(Expression node) {
        if (node != null) {
            // The value is built by a separate token visitor over the expression before the
            // element is opened, so the expression's tokens are never written into this buffer.
            SimpleTokenVisitor sv = new SimpleTokenVisitor();
            node.accept(sv);
            startNode(node);
            xml.append("value=\"" + sv.exp.toString() + "\"/>\n");
        }
        return false;
    }

    public boolean visit(Identifier node) {
        if (node != null) {
            startNode(node);
            xml.append("name=\"" + ASTNode.encode(node.getName()) + "\"/>\n");
        }
        return false;
    }

    public boolean visit(MethodDeclaration node) {
        serializeBranch(node);
        return false;
    }

    public boolean visit(AssignTarget node) {
        serializeBranch(node);
        return false;
    }

    public boolean visit(NewInstance node) {
        serializeBranch(node);
        return false;
    }

    public boolean visit(TypeName node) {
        if (node != null) {
            startNode(node);
            xml.append("name=\"" + ASTNode.encode(node.getName()) + "\"/>\n");
        }
        return false;
    }

    public String getXml() {
        return xml.toString();
    }

    private void startNode(IASTNode node) {
        if (node == null)
            return;
        // Opens an element without closing it; every caller must append the attributes and "/>"
        // itself.
        xml.append(SPACES, 0, xmlLevel * 2);
        xml.append("<");
        xml.append(node.getClass().getName() + " ");
    }

    private void serializeDataMember(IField node) {
        if (node == null)
            return;
        startNode((IASTNode) node);
        // A member with no data type gets type="", so a field x without a type writes name="x"
        // type="".
        String dType = "";
        TypeName tName = node.getDataType();
        if (tName != null)
            dType = tName.getName();
        xml.append("name=\""
                + ASTNode.encode(((IASTNode) node).getName())
                + "\" type=\"" + ASTNode.encode(dType) + "\"/>\n");

    }

    private void serializeBranch(IASTNode node) {
        IASTNode child;
        if (node == null)
            return;
        String name = node.getClass().getName();
        xml.append(SPACES, 0, xmlLevel * 2);
        xml.append("<");
        xml.append(name);
        xml.append(">\n");
        // The level is raised before the children and lowered afterwards, so at level 1 the
        // opening and closing tags get two spaces and the children get four.
        xmlLevel++;
        child = node.getFirstChild1();
        while (child != null) {
            // Children are walked through getFirstChild1 and getNextSibling1, and each is
            // dispatched back into this visitor.
            child.accept(this);
            child = child.getNextSibling1();
        }
        xmlLevel--;
        xml.append(SPACES, 0, xmlLevel * 2);
        xml.append("</");
        xml.append(name);
        xml.append(">\n");
    }

    public void setXmlLevel(int xmlLevel) {
        // Only affects indentation written after the call; the buffer is not cleared.
        this.xmlLevel = xmlLevel;
    }
}
