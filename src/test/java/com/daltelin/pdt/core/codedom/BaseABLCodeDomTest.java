package com.daltelin.pdt.core.codedom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An ABL class made into its code DOM, directly and through ASTManager.getCodeDOM. */
class BaseABLCodeDomTest {

    static final String FORM = ""
        + "USING Progress.Windows.*.\n"
        + "USING System.Drawing.Color.\n"
        + "CLASS acme.forms.Form1 INHERITS Progress.Windows.Form ABSTRACT:\n"
        + "  DEFINE PRIVATE VARIABLE button1 AS System.Windows.Forms.Button NO-UNDO.\n"
        + "  DEFINE PUBLIC VARIABLE counter AS INTEGER NO-UNDO.\n"
        + "  DEFINE PROTECTED VARIABLE ratio AS DECIMAL NO-UNDO.\n"
        + "  DEFINE PUBLIC PROPERTY Caption AS CHARACTER NO-UNDO GET. SET.\n"
        + "  DEFINE FRAME f1 WITH SIZE 10 BY 5.\n"
        + "  METHOD PUBLIC VOID InitializeComponent():\n"
        + "    DEFINE VARIABLE i AS INTEGER NO-UNDO.\n"
        + "    button1 = NEW System.Windows.Forms.Button().\n"
        + "    THIS-OBJECT:button1:Text = \"OK\".\n"
        + "    i = 1 + 2.\n"
        + "    ratio = 1234567.891.\n"
        + "    ratio = .5.\n"
        + "    button1:PerformLayout().\n"
        + "  END METHOD.\n"
        + "END CLASS.\n";

    /** The designer's part: the line of an offset, counted in the source text. */
    static int lineOf(String source, int offset) {
        return (int) source.substring(0, offset).chars().filter(c -> c == '\n').count() + 1;
    }

    static BaseABLCodeDom codeDom(ICompilationUnit cu, String source) throws CodeDomException {
        return new BaseABLCodeDom(cu) {
            @Override
            protected int getLineOfOffset(int offset) {
                return lineOf(source, offset);
            }
        };
    }

    private static CodeExpression self(String field) {
        FieldReferenceExpression ref = new FieldReferenceExpression();
        ref.setTargetObject(new ThisReferenceExpression());
        ref.setFieldName(field);
        return ref;
    }

    @Test
    void aClassFileBecomesItsCodeDom(@TempDir Path dir) throws Exception {
        File cls = dir.resolve("Form1.cls").toFile();
        Files.writeString(cls.toPath(), FORM);
        BaseABLCodeDom dom = codeDom(ASTManager.getASTManager().createAST(cls, null, null, 0), FORM);

        Namespace ns = dom.getCodeDom().getNamespaces().get(0);
        assertEquals("acme.forms", ns.getName());
        assertEquals("Progress.Windows", ns.getNamespaceImports().get(0).getName());
        assertEquals("System.Drawing.Color", ns.getNamespaceImports().get(1).getName());
        DOMTypeDeclaration form = ns.getClasses().get(0);
        assertEquals("Form1", form.getName());
        assertEquals(1, form.getAttributes() & 1);
        assertEquals(List.of(new TypeReference("Progress.Windows.Form")), form.getBaseTypes());
        assertEquals("f1", ns.getClasses().get(1).getName());

        List<TypeMember> members = form.getMembers();
        assertEquals(new MemberField("System.Windows.Forms.Button", "button1"), members.get(0));
        assertEquals(TypeMember.PRIVATE, members.get(0).getAttributes());
        assertEquals(TypeMember.PUBLIC, members.get(1).getAttributes());
        assertEquals(TypeMember.FAMILY, members.get(2).getAttributes());
        assertTrue(members.get(3) instanceof MemberProperty);

        MemberMethod method = (MemberMethod) members.get(4);
        assertEquals("InitializeComponent", method.getName());
        assertEquals(new TypeReference("VOID"), method.getReturnType());
        List<CodeStatement> expected = new ArrayList<>();
        expected.add(new DOMVariableDeclaration("INTEGER", "i"));
        expected.add(new AssignStatement(self("button1"), new ObjectCreateExpression("System.Windows.Forms.Button")));
        expected.add(new AssignStatement(new PropertyReferenceExpression(self("button1"), "Text"),
            new PrimitiveExpression("OK")));
        BinaryOperatorExpression sum = (BinaryOperatorExpression) ((AssignStatement) method.getStatements().get(3)).getRight();
        expected.add(new AssignStatement(new VariableReferenceExpression("i"),
            new BinaryOperatorExpression(new PrimitiveExpression(1), sum.getOperator(), new PrimitiveExpression(2))));
        expected.add(new AssignStatement(self("ratio"), new PrimitiveExpression(1234567.891d)));
        expected.add(new AssignStatement(self("ratio"), new PrimitiveExpression(0.5f)));
        expected.add(new DOMExpressionStatement(new MethodInvokeExpression(self("button1"), "PerformLayout",
            new CodeExpression[0])));
        assertEquals(expected, method.getStatements());
    }

    @Test
    void cleanReferencesDropsTheLinksToTheDeclarations() throws Exception {
        BaseABLCodeDom dom = codeDom(ASTManager.getASTManager().createAST(FORM, null, null, 0), FORM);
        MemberMethod method = (MemberMethod) dom.getCodeDom().getNamespaces().get(0).getClasses().get(0).getMembers().get(4);
        CodeExpression button = ((AssignStatement) method.getStatements().get(1)).getLeft();
        assertNotNull(button.declaration);
        assertEquals("button1", button.declaration.getName());

        dom.cleanReferences();
        List<CodeObject> linked = new ArrayList<>();
        dom.getCodeDom().accept(new DomObjectVisitor() {
            @Override
            public boolean visitCodeObject(CodeObject co) {
                if (co.declaration != null)
                    linked.add(co);
                return true;
            }
        });
        assertEquals(List.of(), linked);
    }

    @Test
    void getCodeDOMGivesTheCodeDomAndATooLargeNumberNamesItsLine(@TempDir Path dir) throws Exception {
        File cls = dir.resolve("Form1.cls").toFile();
        Files.writeString(cls.toPath(), FORM);
        DOMTypeDeclaration form = ASTManager.getASTManager().getCodeDOM(cls).getNamespaces().get(0).getClasses().get(0);
        assertEquals("Form1", form.getName());
        assertEquals(5, form.getMembers().size());

        String tooLarge = FORM.replace("i = 1 + 2.", "i = 18446744073709551616.");
        CodeDomException e = assertThrows(CodeDomException.class, () -> new BaseABLCodeDom("acme", "Other", tooLarge) {
            @Override
            protected int getLineOfOffset(int offset) {
                return lineOf(tooLarge, offset);
            }
        });
        assertEquals(13, e.getLine());
        assertTrue(e.getMessage().startsWith("Line 13:") && e.getMessage().contains("too large to fit in System.UInt64"),
            e.getMessage());
    }
}
