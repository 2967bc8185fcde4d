/*
 * Collects the procedures, functions and methods declared in a tree, together with the nodes that
 * refer to buffers. Each kept declaration adds its name, its upper-cased name and its node to
 * three lists in the same step, so one index matches across all three. Names declared outside an
 * include file also go, upper-cased, into a separate list that is not index-aligned with the
 * others. Declaration visits return false, so their bodies are never searched. A TypeName is
 * matched only against buffer identifiers collected before it, so the result depends on traversal
 * order.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.SchemaReference;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

import java.util.ArrayList;
import java.util.List;

public class VisitorReference extends ASTVisitor {
    private List<String> methodNames;
    private List<String> nonIncludedMethods;
    private List<String> methodNamesUpper;
    private List<IASTNode> methodDeclarations;
    private List<IASTNode> bufferRefs;
    /**
     * When true, procedure prototypes are skipped; functions ignore this flag.
     */
    private boolean excludePrototypes;

    public VisitorReference() {
        methodNames = new ArrayList<String>();
        nonIncludedMethods = new ArrayList<String>();
        methodNamesUpper = new ArrayList<String>();
        methodDeclarations = new ArrayList<IASTNode>();
        bufferRefs = new ArrayList<IASTNode>();
        excludePrototypes = false;
    }

    public VisitorReference(boolean exculdePrototypes) {
        methodNames = new ArrayList<String>();
        nonIncludedMethods = new ArrayList<String>();
        methodNamesUpper = new ArrayList<String>();
        methodDeclarations = new ArrayList<IASTNode>();
        bufferRefs = new ArrayList<IASTNode>();
        excludePrototypes = exculdePrototypes;
    }

    public boolean visit(ProcedureDeclaration node) {
        // Super declarations are always skipped; a prototype is skipped only when
        // excludePrototypes is set.
        if ((excludePrototypes && node.isPrototype()) || node.isSuperDeclaration()) {
            return false;
        }
        String procedureName = null;
        // A procedure with no children gets no name and is not recorded at all.
        if (node.getNumberOfChildren() > 0) {
            // the procedure name is the concatenated text of these sibling tokens
            IASTNode astnode = (IASTNode) node.getFirstChild()
                    .getNextSibling()
                    .getFirstChild();

            StringBuffer buffer = new StringBuffer();
            while (astnode!=null) {
                buffer.append(astnode.getText());
                // Tokens such as A, B and C are joined with no separator into "ABC".
                astnode = astnode.getNextSibling1();
            }
            procedureName = buffer.toString();
        }

        if (procedureName != null) {
            methodNames.add(procedureName);
            methodNamesUpper.add(procedureName.toUpperCase());
            methodDeclarations.add(node);
            if (node.getIncludeToken() == null) {
                nonIncludedMethods.add(procedureName.toUpperCase());
            }
        }
        return false;
    }

    public boolean visit(FunctionDeclaration node) {
        if (node.isSuperDeclaration()) {
            return false;
        }
        String functionName = node.getName();
        boolean forwardDeclaration = node.isPrototype();
        // Function prototypes are never recorded, whatever the constructor flag.
        if (functionName != null && !forwardDeclaration) {
            methodNames.add(functionName);
            methodNamesUpper.add(functionName.toUpperCase());
            methodDeclarations.add(node);
            if (node.getIncludeToken() == null) {
                nonIncludedMethods.add(functionName.toUpperCase());
            }
        }
        return false;
    }

    public boolean visit(PropertyMethod node) {
        // Property methods are neither recorded nor descended into.
        return false;
    }

    /**
     * Unlike procedures and functions, methods are recorded without any prototype or super check.
     */
    public boolean visit(MethodDeclaration node) {
        String methodName = node.getName();
        if (methodName != null) {
            methodNames.add(methodName);
            methodNamesUpper.add(methodName.toUpperCase());
            methodDeclarations.add(node);
            if (node.getIncludeToken() == null) {
                nonIncludedMethods.add(methodName.toUpperCase());
            }
        }
        return false;
    }

    public List<String> getReferenceNames() {
        return this.methodNames;
    }

    public List<String> getReferenceNamesUpper() {
        return this.methodNamesUpper;
    }

    public List<IASTNode> getMethodDeclarations() {
        return this.methodDeclarations;
    }

    /**
     * Returns the upper-cased names of the procedures, functions and methods
     * that are not declared in an include file.
     * @return the list of non-included names
     */
    public List<String> getReferenceNonIncludedNames() {
        return this.nonIncludedMethods;
    }

    public boolean visit(Identifier node) {
        node.getParent();
        // Only identifiers in the main file whose declaration is a BufferDeclaration count as
        // buffer references.
        if (node!=null && isTokenInMainFile(node) && node.getDeclaration() != null) {
            ISymbolDeclaration statement = node.getDeclaration();
            if (statement instanceof BufferDeclaration) {
                bufferRefs.add(node);
            }
        }
        // Returns true so that identifiers nested below this one are visited as well.
        return true;
    }

    public boolean visit(TypeName node) {
        if (!isTokenInMainFile(node)){
            return false;
        }

        String nodeName=node==null?"":node.getName();
        // The part before the first dot is the buffer name, so "ttCust.Name" is checked as
        // "ttCust"; a name made only of dots, such as ".", splits to an empty array and is never
        // added.
        String[] parts=nodeName.split("\\.");
        boolean bufferrefence=false;
        if (parts.length>0 ){
            for (IASTNode n: bufferRefs ) {
                // Only Identifier entries are compared, so TypeNames and SchemaReferences already
                // in the list never act as matches.
                if (n instanceof Identifier ){
                    String id_name=((Identifier)n).getName();
                    if(parts[0].equalsIgnoreCase(id_name)) {
                        bufferrefence=true;
                        break;
                    }
                }
            }
            if(bufferrefence){bufferRefs.add(node);}
            return true;
        }
        return true;
    }

    public boolean visit(SchemaReference node){
        // SchemaReference uses its own main-file check rather than the helper below.
        if (node.isTokenInMainFile()){
            bufferRefs.add(node);
        }

        return false;
    }

    private boolean isTokenInMainFile(IASTNode node){
        // A node counts as being in the main file exactly when it has no include token.
        if (node.getIncludeToken()==null ){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the live list, in the order the nodes were visited.
     */
    public List<IASTNode> getBufferRef(){
        return bufferRefs;
    }
}
