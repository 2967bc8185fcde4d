/*
 * Turns ABL class source into a code DOM of namespaces, classes, members and statements. It does
 * this through BaseABLCodeDom with a line lookup counted in the source, or through
 * ASTManager.getCodeDOM from a file, string or Document. The tests check names, imports, base
 * types, member kinds and attributes, method statement trees, operator types, and the line
 * reported for a number too large to convert. Several results first go through an ipccom message
 * and are read back, which must reproduce the same bytes, so the DOM checked is the one a receiver
 * would get. Tests tagged platform call EclipsePlatform.plugin first.
 */
package com.daltelin.pdt.core.codedom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.EclipsePlatform;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.galletro.ipccom.IPCException;
import com.galletro.ipccom.IPCInputMessage;
import com.galletro.ipccom.IPCOutputMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.junit.jupiter.api.Tag;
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

    /** A class of its own: properties, events and arithmetic with both minus signs. */
    static final String COUNTER = ""
        + "CLASS acme.Counter:\n"
        + "  DEFINE VARIABLE lineCount AS INTEGER NO-UNDO.\n"
        + "  DEFINE PUBLIC PROPERTY Caption AS CHARACTER NO-UNDO GET. SET.\n"
        + "  DEFINE PRIVATE PROPERTY Amount AS INT64 NO-UNDO GET. PRIVATE SET.\n"
        + "  DEFINE PROTECTED PROPERTY Ratio AS DECIMAL NO-UNDO GET.\n"
        + "  DEFINE PUBLIC EVENT Done SIGNATURE VOID ().\n"
        + "  DEFINE PRIVATE EVENT Closing DELEGATE System.EventHandler.\n"
        + "  METHOD PUBLIC VOID Tally(x AS INTEGER):\n"
        + "    DEFINE VARIABLE isBig AS LOGICAL NO-UNDO.\n"
        + "    lineCount = lineCount - 2.\n"
        + "    lineCount = 10 - x.\n"
        + "    lineCount = -5.\n"
        + "    lineCount = lineCount * 3.\n"
        + "    isBig = lineCount >= 4.\n"
        + "  END METHOD.\n"
        + "END CLASS.\n";

    /** The designer's part: the line of an offset, counted in the source text. */
    static int lineOf(String source, int offset) {
        return (int) source.substring(0, offset).chars().filter(c -> c == '\n').count() + 1;
    }

    /**
     * Overrides getLineOfOffset so lines named in results and errors are counted in the given
     * source string.
     */
    static BaseABLCodeDom codeDom(ICompilationUnit cu, String source) throws CodeDomException {
        return new BaseABLCodeDom(cu) {
            @Override
            protected int getLineOfOffset(int offset) {
                return lineOf(source, offset);
            }
        };
    }

    /** The code DOM sent through an ipccom message and read back; sent again it gives the same bytes. */
    static CompileUnit sentAndReadBack(CompileUnit sent) throws IPCException {
        // Marshalls into an output message, reads the bytes into a fresh CompileUnit, then
        // marshalls that copy again; the byte comparison fails if anything is lost or reordered on
        // the way.
        IPCOutputMessage out = new IPCOutputMessage();
        sent.marshall(out);
        byte[] bytes = out.marshallOutputMessage().toByteArray();
        IPCInputMessage in = new IPCInputMessage();
        in.fromByteArray(bytes);
        CompileUnit read = new CompileUnit();
        read.unmarshall(in);
        IPCOutputMessage again = new IPCOutputMessage();
        read.marshall(again);
        assertArrayEquals(bytes, again.marshallOutputMessage().toByteArray());
        return read;
    }

    /** A member as kind, name, type, access and, for a property, its accessors. */
    static String describe(TypeMember m) {
        // Builds "Kind name type attrs", with attrs in hex, and appends get and set for a
        // property. An event's type is its third child, which the expected strings show as the
        // signature or delegate type, e.g. "MemberEvent Closing System.EventHandler 5000".
        String d = m.getClass().getSimpleName() + " " + m.getName() + " ";
        if (m instanceof MemberField)
            d += ((MemberField) m).getTypeReference();
        if (m instanceof MemberProperty)
            d += ((MemberProperty) m).getTypeReference();
        if (m instanceof MemberEvent)
            d += m.getChildren()[2];
        if (m instanceof MemberMethod)
            d += ((MemberMethod) m).getReturnType();
        d += " " + Integer.toHexString(m.getAttributes());
        if (m instanceof MemberProperty)
            d += (((MemberProperty) m).hasGet() ? " get" : "") + (((MemberProperty) m).hasSet() ? " set" : "");
        return d;
    }

    static List<TypeMember> counterMembers() throws IPCException {
        // COUNTER goes through getCodeDOM(String) and a round trip; the members come back as
        // field, properties, events, then the method, so Tally is at index 6.
        CompileUnit read = sentAndReadBack(ASTManager.getASTManager().getCodeDOM(COUNTER));
        return read.getNamespaces().get(0).getClasses().get(0).getMembers();
    }

    /**
     * Builds this-object:field as a field reference on a this reference; the class's own variables
     * come out in this shape, while a local variable or parameter becomes a
     * VariableReferenceExpression.
     */
    private static CodeExpression self(String field) {
        FieldReferenceExpression ref = new FieldReferenceExpression();
        ref.setTargetObject(new ThisReferenceExpression());
        ref.setFieldName(field);
        return ref;
    }

    @Test
    void aClassFileBecomesItsCodeDom(@TempDir Path dir) throws Exception {
        File cls = dir.resolve("Form1.cls").toFile();
        // The source is written to a .cls file so createAST reads it from disk, while codeDom
        // still counts lines in FORM.
        Files.writeString(cls.toPath(), FORM);
        BaseABLCodeDom dom = codeDom(ASTManager.getASTManager().createAST(cls, null, null, 0), FORM);

        // The namespace is the class name's qualifier, acme.forms from acme.forms.Form1, and the
        // wildcard import Progress.Windows.* is kept without its .*.
        Namespace ns = dom.getCodeDom().getNamespaces().get(0);
        assertEquals("acme.forms", ns.getName());
        assertEquals("Progress.Windows", ns.getNamespaceImports().get(0).getName());
        assertEquals("System.Drawing.Color", ns.getNamespaceImports().get(1).getName());
        DOMTypeDeclaration form = ns.getClasses().get(0);
        assertEquals("Form1", form.getName());
        // The low attribute bit is set for this class, which the source declares ABSTRACT.
        assertEquals(1, form.getAttributes() & 1);
        assertEquals(List.of(new TypeReference("Progress.Windows.Form")), form.getBaseTypes());
        // The frame f1 comes out as a second class of the namespace, not as a member of Form1.
        assertEquals("f1", ns.getClasses().get(1).getName());

        List<TypeMember> members = form.getMembers();
        assertEquals(new MemberField("System.Windows.Forms.Button", "button1"), members.get(0));
        // The three variables keep their access in source order: PRIVATE, PUBLIC, and PROTECTED as
        // FAMILY.
        assertEquals(TypeMember.PRIVATE, members.get(0).getAttributes());
        assertEquals(TypeMember.PUBLIC, members.get(1).getAttributes());
        assertEquals(TypeMember.FAMILY, members.get(2).getAttributes());
        assertEquals("MemberProperty Caption CHARACTER 6000 get set", describe(members.get(3)));

        MemberMethod method = (MemberMethod) members.get(4);
        assertEquals("InitializeComponent", method.getName());
        assertEquals(new TypeReference("VOID"), method.getReturnType());
        // Statements in source order. The class's variables appear as this-object references and
        // the local i as a variable reference. 1 + 2 stays a binary Add, 1234567.891 becomes a
        // double but .5 a float, and the method call becomes an expression statement.
        List<CodeStatement> expected = new ArrayList<>();
        expected.add(new DOMVariableDeclaration("INTEGER", "i"));
        expected.add(new AssignStatement(self("button1"), new ObjectCreateExpression("System.Windows.Forms.Button")));
        expected.add(new AssignStatement(new PropertyReferenceExpression(self("button1"), "Text"),
            new PrimitiveExpression("OK")));
        expected.add(new AssignStatement(new VariableReferenceExpression("i"),
            new BinaryOperatorExpression(new PrimitiveExpression(1), BinaryOperatorType.Add.ordinal(), new PrimitiveExpression(2))));
        expected.add(new AssignStatement(self("ratio"), new PrimitiveExpression(1234567.891d)));
        expected.add(new AssignStatement(self("ratio"), new PrimitiveExpression(0.5f)));
        expected.add(new DOMExpressionStatement(new MethodInvokeExpression(self("button1"), "PerformLayout",
            new CodeExpression[0])));
        assertEquals(expected, method.getStatements());
    }

    @Test
    void cleanReferencesDropsTheLinksToTheDeclarations() throws Exception {
        // Built from a string; statement 1 is the button1 assignment, whose left side still links
        // to the field's declaration before cleaning.
        BaseABLCodeDom dom = codeDom(ASTManager.getASTManager().createAST(FORM, null, null, 0), FORM);
        MemberMethod method = (MemberMethod) dom.getCodeDom().getNamespaces().get(0).getClasses().get(0).getMembers().get(4);
        CodeExpression button = ((AssignStatement) method.getStatements().get(1)).getLeft();
        assertNotNull(button.declaration);
        assertEquals("button1", button.declaration.getName());

        dom.cleanReferences();
        List<CodeObject> linked = new ArrayList<>();
        // Walks the whole DOM, returning true so that children are visited, and collects every
        // object that still has a declaration after cleanReferences.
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
        // getCodeDOM on a file yields five members: the three variables, the property and the
        // method.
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

    @Test
    void propertiesAndEventsAreBuiltFromTheirDeclarationsAndSent() throws Exception {
        List<String> members = new ArrayList<>();
        for (TypeMember m : counterMembers())
            members.add(describe(m));
        // A lineCount with no access keyword shows 5000, as the private s does later. Ratio with
        // only GET shows get alone, and Amount with PRIVATE SET still shows set. Done's SIGNATURE
        // VOID gives VOID, while Closing's DELEGATE gives its delegate type.
        assertEquals(List.of("MemberField lineCount INTEGER 5000",
            "MemberProperty Amount INT64 5000 get set",
            "MemberProperty Caption CHARACTER 6000 get set",
            "MemberProperty Ratio DECIMAL 3000 get",
            "MemberEvent Done VOID 6000",
            "MemberEvent Closing System.EventHandler 5000",
            "MemberMethod Tally VOID 0"), members);
    }

    @Test
    void onlyAUnaryMinusMakesItsOperandNegative() throws Exception {
        // Statements 1 to 3 follow the isBig declaration: lineCount - 2 and 10 - x stay binary
        // subtractions, while -5 folds into one negative primitive.
        MemberMethod tally = (MemberMethod) counterMembers().get(6);
        int minus = BinaryOperatorType.Subtract.ordinal();
        assertEquals(List.of(
            new AssignStatement(self("lineCount"), new BinaryOperatorExpression(self("lineCount"), minus, new PrimitiveExpression(2))),
            new AssignStatement(self("lineCount"), new BinaryOperatorExpression(new PrimitiveExpression(10), minus,
                new VariableReferenceExpression("x"))),
            new AssignStatement(self("lineCount"), new PrimitiveExpression(-5))),
            tally.getStatements().subList(1, 4));
    }

    @Test
    void eachBinaryOperatorHasItsOperatorType() throws Exception {
        List<BinaryOperatorType> types = new ArrayList<>();
        // Only assignments with a binary right side count, so -5 drops out and the types are -, -,
        // * and >= in source order.
        for (CodeStatement s : ((MemberMethod) counterMembers().get(6)).getStatements())
            if (s instanceof AssignStatement && ((AssignStatement) s).getRight() instanceof BinaryOperatorExpression)
                types.add(((BinaryOperatorExpression) ((AssignStatement) s).getRight()).getOperatorType());
        assertEquals(List.of(BinaryOperatorType.Subtract, BinaryOperatorType.Subtract, BinaryOperatorType.Multiply,
            BinaryOperatorType.GreaterThanOrEqual), types);
    }

    @Test
    @Tag("platform")
    void anAssignmentOfATempTableFieldIsLeftOutAndTheClassIsSentWhole() throws Exception {
        EclipsePlatform.plugin();
        String cart = ""
            + "CLASS shop.Cart:\n"
            + "  DEFINE TEMP-TABLE ttLine NO-UNDO FIELD qty AS INTEGER FIELD sku AS CHARACTER.\n"
            + "  DEFINE PRIVATE VARIABLE s AS CHARACTER NO-UNDO.\n"
            + "  METHOD PUBLIC VOID Show(INPUT pSku AS CHARACTER):\n"
            + "    CREATE ttLine.\n"
            + "    ttLine.sku = pSku.\n"
            + "    s = ttLine.sku.\n"
            + "    s = ttLine.sku + \"-\".\n"
            + "    s = \"done\".\n"
            + "  END METHOD.\n"
            + "END CLASS.\n";
        // Built from a JFace Document and round-tripped. The temp-table is not a member, and
        // CREATE and every statement using a ttLine field are left out, leaving only the
        // assignment of "done".
        CompileUnit read = sentAndReadBack(ASTManager.getASTManager().getCodeDOM(new Document(cart)));
        List<String> members = new ArrayList<>();
        for (TypeMember m : read.getNamespaces().get(0).getClasses().get(0).getMembers())
            members.add(describe(m));
        assertEquals(List.of("MemberField s CHARACTER 5000", "MemberMethod Show VOID 0"), members);
        MemberMethod show = (MemberMethod) read.getNamespaces().get(0).getClasses().get(0).getMembers().get(1);
        assertEquals(List.of(new AssignStatement(self("s"), new PrimitiveExpression("done"))), show.getStatements());
    }

    @Test
    @Tag("platform")
    void aDesignerClassWithStaticTypesArgumentModesAndPartsLeftOutIsSentWhole() throws Exception {
        EclipsePlatform.plugin();
        String form = ""
            + "USING shop.*.\n"
            + "CLASS shop.Form1 INHERITS shop.BaseForm:\n"
            + "  DEFINE TEMP-TABLE ttItem NO-UNDO FIELD qty AS INTEGER.\n"
            + "  DEFINE PRIVATE VARIABLE button1 AS shop.Button NO-UNDO.\n"
            + "  DEFINE PRIVATE VARIABLE s AS CHARACTER NO-UNDO.\n"
            + "  METHOD PRIVATE VOID InitializeComponent():\n"
            + "    button1 = NEW shop.Button().\n"
            + "    THIS-OBJECT:button1:Dock = System.Windows.Forms.DockStyle:Fill.\n"
            + "    shop.Util:Log(\"x\").\n"
            + "    Controls:Add(button1).\n"
            + "    button1:Show(OUTPUT s).\n"
            + "    button1:Show(ttItem.qty).\n"
            + "    s = STRING(ttItem.qty).\n"
            + "    CAST(button1, shop.Button):Show(INPUT s).\n"
            + "    button1 = NEW shop.Button(ttItem.qty).\n"
            + "    s = \"done\".\n"
            + "  END METHOD.\n"
            + "END CLASS.\n";
        CompileUnit read = sentAndReadBack(ASTManager.getASTManager().getCodeDOM(new Document(form)));
        // Index 2, because the temp-table is not a member: button1, s, then InitializeComponent.
        MemberMethod init = (MemberMethod) read.getNamespaces().get(0).getClasses().get(0).getMembers().get(2);
        // The statements that mention ttItem.qty and the CAST call are left out, and the rest keep
        // their order. Controls and the OUTPUT argument s become this-object references, and the
        // static call stays on its type.
        assertEquals("[Assign: this-object:button1 = new shop.Button([]),"
            + " Assign: this-object:button1:Dock = System.Windows.Forms.DockStyle:Fill,"
            + " Expression: Method Invoke: shop.Util:Log([x]),"
            + " Expression: Method Invoke: this-object:Controls:Add([this-object:button1]),"
            + " Expression: Method Invoke: this-object:button1:Show([this-object:s]),"
            + " Assign: this-object:s = done]", init.getStatements().toString());
    }

    @Test
    void getCodeDOMOfAFileOrAStringWithAnErrorLogsItsLineAndReturns(@TempDir Path dir) throws Exception {
        String tooLarge = COUNTER.replace("lineCount * 3", "lineCount * 18446744073709551616");
        File cls = dir.resolve("Counter.cls").toFile();
        Files.writeString(cls.toPath(), tooLarge);
        // java.io.tmpdir points at the temporary folder while getCodeDOM runs, so pdt-error.log is
        // written there; the old value is restored in finally.
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", dir.toString());
        List<Integer> namespaces = new ArrayList<>();
        try {
            for (Object input : new Object[] {cls, tooLarge})
                namespaces.add(ASTManager.getASTManager().getCodeDOM(input).getNamespaces().size());
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        assertEquals(List.of(0, 0), namespaces);
        String log = Files.readString(dir.resolve("pdt-error.log"));
        String error = "Line 13: java.lang.NumberFormatException: Number 18446744073709551616"
            + " is too large to fit in System.UInt64";
        assertEquals(List.of(error, error), log.lines().filter(l -> l.startsWith("Line ")).toList(), log);
    }
}
