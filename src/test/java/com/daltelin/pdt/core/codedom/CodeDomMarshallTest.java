/*
 * Round-trip tests for the code DOM over ipccom messages. send marshals a tree into an
 * IPCOutputMessage and takes its bytes, and receive loads bytes into an IPCInputMessage for a
 * fresh object to unmarshall. formUnit builds a form class meant to hold each kind the object
 * factory can read back, and typesIn walks a tree with a visitor, collecting the type id of every
 * node. The tests compare trees read back against what was sent, both by equals and by re-sent
 * bytes. They also check factory ids against the form, and check primitives, empty or partial
 * nodes, refused input and generic type equality.
 */
package com.daltelin.pdt.core.codedom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IPCException;
import com.galletro.ipccom.IPCInputMessage;
import com.galletro.ipccom.IPCOutputMessage;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/** The code DOM sent through ipccom messages and read back, as the form designer exchange does. */
class CodeDomMarshallTest {

    /**
     * The tree must be marshalled into out before marshallOutputMessage turns the message into
     * bytes.
     */
    private static byte[] send(CodeObject co) throws IPCException {
        IPCOutputMessage out = new IPCOutputMessage();
        co.marshall(out);
        return out.marshallOutputMessage().toByteArray();
    }

    private static IPCInputMessage receive(byte[] bytes) throws IPCException {
        IPCInputMessage in = new IPCInputMessage();
        in.fromByteArray(bytes);
        return in;
    }

    /**
     * Each visited node adds its type id; the TreeSet drops duplicates and ignores visit order, so
     * two trees compare by the kinds they contain.
     */
    private static Set<Short> typesIn(CodeObject root) {
        Set<Short> types = new TreeSet<>();
        root.accept(new DomObjectVisitor() {
            @Override
            public boolean visitCodeObject(CodeObject co) {
                types.add(co.getType());
                return true;
            }
        });
        return types;
    }

    /**
     * Returns a resizable ArrayList rather than the fixed-size view Arrays.asList gives.
     */
    private static List<CodeStatement> list(CodeStatement... s) {
        return new ArrayList<>(Arrays.asList(s));
    }

    private static CodeExpression self() {
        return new ThisReferenceExpression();
    }

    /**
     * Builds this.button1:Click anew on each call, so the attach and remove statements hold
     * separate objects.
     */
    private static EventReferenceExpression click() {
        return new EventReferenceExpression(new PropertyReferenceExpression(self(), "button1"), "Click");
    }

    /** A form class as the designer exchanges it, using every kind the factory can read back. */
    static CompileUnit formUnit() {
        CompileUnit unit = new CompileUnit();
        Namespace ns = new Namespace("acme.forms");
        ns.addImport(new NamespaceImport("Progress.Windows"));
        unit.addNamespace(ns);

        DOMTypeDeclaration form = new DOMTypeDeclaration("Form1");
        form.addBaseType(new TypeReference("Progress.Windows.Form"));
        ns.addClass(form);

        // The private field button1 comes first among the members, ahead of the property, the
        // event and the method; the tests later find InitializeComponent by that position.
        MemberField button = new MemberField("System.Windows.Forms.Button", "button1");
        button.setAttributes(TypeMember.PRIVATE);
        form.addMember(button);

        MemberProperty caption = new MemberProperty();
        caption.setName("Caption");
        caption.setTypeReference(new TypeReference("CHARACTER"));
        form.addMember(caption);

        MemberEvent closing = new MemberEvent(new TypeReference("Progress.Windows.IForm"),
            new TypeReference("System.EventHandler"));
        closing.setName("Closing");
        form.addMember(closing);

        MemberMethod init = new MemberMethod("InitializeComponent");
        init.setReturnType(new TypeReference("VOID"));
        init.addParameter(new ParameterDeclarationExpression(new ArrayList<AttributeDeclaration>(),
            FieldDirection.In, "pcMode", new TypeReference("CHARACTER")));
        form.addMember(init);
        form.addMember(new DOMConstructor());

        PropertyReferenceExpression buttonText = new PropertyReferenceExpression(
            new PropertyReferenceExpression(self(), "button1"), "Text");
        init.addStatement(new AssignStatement(new PropertyReferenceExpression(self(), "button1"),
            new ObjectCreateExpression("System.Windows.Forms.Button")));
        init.addStatement(new AssignStatement(buttonText, new PrimitiveExpression("OK")));
        init.addStatement(new DOMVariableDeclaration("INTEGER", "i"));
        // The left operand is an Integer and the right a Long, so two numeric primitive kinds
        // travel in one expression.
        init.addStatement(new AssignStatement(new VariableReferenceExpression("i"),
            new BinaryOperatorExpression(new PrimitiveExpression(1), 0, new PrimitiveExpression(2L))));
        ArgumentReferenceExpression arg = new ArgumentReferenceExpression();
        arg.setParameterName("pcMode");
        DelegateInvokeExpression invoke = new DelegateInvokeExpression();
        invoke.setTargetObject(new VariableReferenceExpression("handler"));
        invoke.setParameters(new ArrayList<CodeExpression>(List.of(self())));
        // One method call gathers many expression kinds as arguments, among them a BigInteger too
        // large for a long, a null primitive, a cast, typeof, default value, base reference, an
        // OUT direction, an indexer, an argument reference, the property set value and a delegate
        // call.
        init.addStatement(new DOMExpressionStatement(new MethodInvokeExpression(
            new PropertyReferenceExpression(self(), "button1"), "PerformLayout",
            new CodeExpression[] {new PrimitiveExpression(true),
                new PrimitiveExpression(new BigInteger("18446744073709551615")),
                new PrimitiveExpression(null), new CastExpression("INT64", new VariableReferenceExpression("i")),
                new TypeOfExpression("System.Drawing.Color"), new DefaultValueExpression(new TypeReference("INTEGER")),
                new TypeReferenceExpression("System.Drawing.Color"), new BaseReferenceExpression(),
                new DirectionExpression(FieldDirection.Out, new VariableReferenceExpression("i")),
                new ArrayIndexerExpression(new VariableReferenceExpression("a"), new CodeExpression[] {new PrimitiveExpression(1)}),
                arg, new PropertySetValueReferenceExpression(), invoke})));
        // A field reference built with setters instead of a constructor, assigned a short.
        FieldReferenceExpression field = new FieldReferenceExpression();
        field.setTargetObject(self());
        field.setFieldName("button1");
        init.addStatement(new AssignStatement(field, new PrimitiveExpression((short) 1)));

        AttachEventStatement attach = new AttachEventStatement();
        attach.setEventReference(click());
        attach.setListener(new DelegateCreateExpression(new TypeReference("System.EventHandler"), self(),
            "button1_Click"));
        init.addStatement(attach);
        init.addStatement(new RemoveEventStatement(click(), new MethodReferenceExpression(self(), "button1_Click")));
        init.addStatement(new CommentStatement(new Comment("layout")));
        init.addStatement(new ObjectDeleteStatement("oldButton"));
        init.addStatement(new AttributeDeclaration(new TypeReference("DesignerGenerated"),
            new AttributeArgument[] {new AttributeArgument("Version", new PrimitiveExpression(2))}));
        ArrayCreateExpression colors = new ArrayCreateExpression("System.Drawing.Color");
        colors.addInitializer(new PrimitiveExpression(3));
        init.addStatement(new DOMExpressionStatement(colors));
        MethodReturnStatement ret = new MethodReturnStatement();
        ret.setExpression(new VariableReferenceExpression("i"));
        init.addStatement(ret);
        // A delete statement wrapped in an expression, wrapped in turn in a statement, so nesting
        // a statement inside an expression is covered.
        init.addStatement(new DOMExpressionStatement(new StatementExpression(new ObjectDeleteStatement("o"))));

        // The false branch is an empty list, so an empty statement list is sent as well.
        ConditionStatement cond = new ConditionStatement();
        cond.setCondition(new PrimitiveExpression(false));
        cond.setTrueStatments(list(new CommentStatement(new Comment("yes"))));
        cond.setFalseStatments(list());
        init.addStatement(cond);

        LabeledStatement labeled = new LabeledStatement();
        labeled.setLabel("blk");
        labeled.setStatement(new CommentStatement(new Comment("labeled")));
        init.addStatement(labeled);

        CatchClause catchErr = new CatchClause(new TypeReference("Progress.Lang.Error"), "e",
            new CodeStatement[] {new CommentStatement(new Comment("caught"))});
        // The ObjectDeleteStatement passed as third argument is read back at index 0 of
        // getTryStatements, as the first test checks.
        init.addStatement(new TryCatchFinallyStatement(new CatchClause[] {catchErr},
            null, new CodeStatement[] {new ObjectDeleteStatement("tmp")}));
        return unit;
    }

    @Test
    void formCodeDomComesBackEqualThroughIpcMessages() throws Exception {
        CompileUnit sent = formUnit();
        byte[] bytes = send(sent);

        CompileUnit read = new CompileUnit();
        read.unmarshall(receive(bytes));

        // Re-sending the tree read back must give exactly the same bytes, so nothing was dropped
        // or reordered on the way.
        assertArrayEquals(bytes, send(read));
        assertEquals(typesIn(sent), typesIn(read));
        Namespace ns = read.getNamespaces().get(0);
        assertEquals(sent.getNamespaces(), read.getNamespaces());
        assertEquals("Progress.Windows", ns.getNamespaceImports().get(0).getName());
        DOMTypeDeclaration form = ns.getClasses().get(0);
        assertEquals(new TypeReference("Progress.Windows.Form"), form.getBaseTypes().get(0));
        List<TypeMember> members = form.getMembers();
        List<TypeMember> sentMembers = sent.getNamespaces().get(0).getClasses().get(0).getMembers();
        // Members are compared one by one in order, so a failure points to the first member that
        // changed.
        for (int i = 0; i < sentMembers.size(); i++)
            assertEquals(sentMembers.get(i), members.get(i));
        // Index 3 is InitializeComponent, after the field, the property and the event.
        MemberMethod init = (MemberMethod) members.get(3);
        assertEquals(new AssignStatement(new PropertyReferenceExpression(new PropertyReferenceExpression(
            new ThisReferenceExpression(), "button1"), "Text"), new PrimitiveExpression("OK")),
            init.getStatements().get(1));
        // The try statement was added last, so it is the last statement read back.
        TryCatchFinallyStatement tcf = (TryCatchFinallyStatement) init.getStatements().get(init.getStatements().size() - 1);
        assertEquals("e", tcf.getCatchClauses().get(0).getLocalName());
        assertEquals("tmp", ((ObjectDeleteStatement) tcf.getTryStatements().get(0)).getName());
    }

    @Test
    void everyKindTheFactoryKnowsIsInTheFormAndReadBack() throws Exception {
        Set<Short> inForm = typesIn(formUnit());
        // Every id from 1 to 69 that the factory can create, that is, gives a non-null object for,
        // must occur in the form's tree; the failure message names the id and its class.
        for (short id = 1; id < 70; id++) {
            if (id == 31 || id == 36 || id == 53 || id == 54 || id == 63)
                continue; // not marshalled: iteration, snippet; only read: indexer; 53 reads 64; not walked: attribute argument
            CodeObject co = CodeDomObjectFactory.newCodeObject(id);
            if (co != null)
                assertTrue(inForm.contains(id), "kind " + id + " " + co.getClass().getSimpleName());
        }
        // Objects the factory creates for these ids must report the same id back from getType.
        for (short id : new short[] {44, 46, 62, 65})
            assertEquals(id, CodeDomObjectFactory.newCodeObject(id).getType());
    }

    @Test
    void aTryStatementBuiltEmptyIsSentAndWalked() throws Exception {
        TryCatchFinallyStatement empty = new TryCatchFinallyStatement();
        TryCatchFinallyStatement read = new TryCatchFinallyStatement();
        read.unmarshall(receive(send(empty)));
        // A try statement built with no arguments comes back with all three lists present and
        // empty.
        assertEquals(0, read.getCatchClauses().size() + read.getTryStatements().size()
            + read.getFinallyStatements().size());
        // Walking it still yields two kinds, ids 27 and 59, so the visitor reaches more than the
        // statement itself.
        assertEquals(Set.of((short) 27, (short) 59), typesIn(read));
    }

    @Test
    void primitivesKeepTheirValueAndKind() throws Exception {
        // The values cover String, each boxed Java primitive, BigInteger and null; each one is
        // sent alone and compared after reading, with the value named in the failure message.
        Object[] values = {"text", (short) 7, 42, 1L << 40, true, (byte) 9, 'x', 1.25f, 1234567.891,
            new BigInteger("12345678901234567890"), null};
        for (Object v : values) {
            PrimitiveExpression read = new PrimitiveExpression();
            read.unmarshall(receive(send(new PrimitiveExpression(v))));
            assertEquals(new PrimitiveExpression(v), read, String.valueOf(v));
        }
        PrimitiveExpression chars = new PrimitiveExpression();
        // A Character array is sent as text and comes back as the String "abc".
        chars.unmarshall(receive(send(new PrimitiveExpression(new Character[] {'a', 'b', 'c'}))));
        assertEquals("abc", chars.getValue());
        // A value of a kind the message format cannot carry makes marshalling throw IPCException.
        assertThrows(IPCException.class, () -> send(new PrimitiveExpression(new Object())));
    }

    @Test
    void aMismatchedIdOrANamelessMemberIsRefused() throws Exception {
        byte[] field = send(new MemberField("INTEGER", "x"));
        // Bytes from a MemberField read into a MemberMethod are refused, and the message gives
        // both the expected and the received id.
        IPCException wrongId = assertThrows(IPCException.class, () -> new MemberMethod().unmarshall(receive(field)));
        assertTrue(wrongId.getMessage().contains("id should have been 45 received 47"), wrongId.getMessage());
        // A field with no name is refused already on sending.
        assertThrows(IPCException.class, () -> send(new MemberField("INTEGER", null)));
    }

    @Test
    void partsLeftOutAreSentAndReadBack() throws Exception {
        MemberMethod save = new MemberMethod("Save");
        // An attribute given only by its name comes back as a TypeReference of that name, and a
        // return with no expression comes back with a null expression.
        save.addStatement(new AttributeDeclaration("Serializable"));
        save.addStatement(new MethodReturnStatement());
        MemberMethod readSave = new MemberMethod();
        readSave.unmarshall(receive(send(save)));
        assertEquals(save.getStatements(), readSave.getStatements());
        assertEquals(new TypeReference("Serializable"),
            ((AttributeDeclaration) readSave.getStatements().get(0)).getAttributeType());
        assertNull(((MethodReturnStatement) readSave.getStatements().get(1)).getExpression());

        // An event with a null first type reference comes back with an empty TypeReference in that
        // place, at child index 1, next to its delegate type at index 2.
        MemberEvent closed = new MemberEvent(null, new TypeReference("System.EventHandler"));
        closed.setName("Closed");
        MemberEvent readClosed = new MemberEvent();
        readClosed.unmarshall(receive(send(closed)));
        assertEquals("Closed", readClosed.getName());
        assertEquals(Arrays.asList(new TypeReference(), new TypeReference("System.EventHandler")),
            Arrays.asList(readClosed.getChildren()).subList(1, 3));
    }

    @Test
    void genericTypesAreEqualOnlyWithTheSameTypeArguments() {
        TypeReference strings = new TypeReference("System.Collections.Generic.List");
        strings.getTypeArguments().add(new TypeReference("System.String"));
        TypeReference moreStrings = new TypeReference("System.Collections.Generic.List");
        moreStrings.getTypeArguments().add(new TypeReference("System.String"));
        TypeReference ints = new TypeReference("System.Collections.Generic.List");
        ints.getTypeArguments().add(new TypeReference("System.Int32"));
        // TypeReference equality includes the type arguments: the same name with the same argument
        // is equal, while a different argument or none at all makes them unequal.
        assertEquals(strings, moreStrings);
        assertNotEquals(strings, ints);
        assertNotEquals(strings, new TypeReference("System.Collections.Generic.List"));
    }
}
