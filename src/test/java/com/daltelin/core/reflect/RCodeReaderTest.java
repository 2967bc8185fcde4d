/*
 * Builds r-code class files, procedures and libraries in memory with RCodeFiles, writes them under
 * a per-test temporary directory, and checks what RCodeObject, RCodeClassInfo, SignatureBlock and
 * ProgressLibrary read back. shape and procedure are shared fixtures: shape is reused in V10 and
 * V11 form by several tests and by RCodeFilesAccess, and checkShape holds the assertions common to
 * both versions. Other tests feed in malformed input and run the TestRCode entry point, capturing
 * System.out and System.err through capture so that printed text can be compared.
 */
package com.daltelin.core.reflect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.daltelin.core.reflect.RCodeFiles.ClassFile;
import com.daltelin.core.util.BufferedRandomAccessFile;

class RCodeReaderTest {

    /**
     * Parameter mode codes passed to ClassFile.param; a parameter built with OUTPUT must read back
     * with getMode() equal to "OUTPUT" in checkShape.
     */
    static final int INPUT = 6028, OUTPUT = 6049;

    /**
     * JUnit gives each test a fresh directory, so files written under fixed relative names such as
     * demo/Shape.r never collide between tests.
     */
    @TempDir
    File dir;

    /** demo.Shape: final class with every element kind the reader handles, V10 or V11. */
    static ClassFile shape(boolean v11) {
        // The boolean selects the V10 or V11 layout; readsTheHeaderOfAClassAndOfAProcedure expects
        // version 1009 for the V10 form of this class.
        ClassFile c = new ClassFile("demo.Shape", v11);
        c.interfaces.add("demo.IDrawable");
        // checkShape expects a class built with this flag value to read back as final and not
        // abstract.
        c.flags = 0x0001;
        c.method(RCodeFiles.PUBLIC | RCodeFiles.CONSTRUCTOR, "Shape", 0, 0, null,
                c.param(2, INPUT, 0, 1, null, "pcName"));
        c.method(RCodeFiles.PUBLIC, "Area", 0, 5, null);
        c.method(RCodeFiles.PROTECTED | RCodeFiles.STATIC, "Combine", 0, 42, "demo.Shape",
                c.param(2, INPUT, 0, 42, "demo.Shape", "poOther"), c.param(2, OUTPUT, 3, 4, null, "piCounts"));
        // A second member named Shape with a nonzero flag word; checkShape expects it neither
        // among getMethods nor as a second constructor, so only the constructor declared above is
        // reported.
        c.method(RCodeFiles.PUBLIC, "Shape", 0x0001, 0, null);
        c.property(RCodeFiles.PUBLIC, "Name", 1, null, RCodeFiles.PUBLIC, RCodeFiles.PROTECTED);
        c.property(RCodeFiles.PUBLIC, "Owner", 42, "demo.Person", RCodeFiles.PUBLIC, 0);
        // reflectsAVersion10Class reads this extent back unchanged as 32769 through getExtent.
        c.variable(RCodeFiles.PROTECTED, "miSides", 4, 32769, null);
        c.event(RCodeFiles.PUBLIC, "Changed", "demo.ChangedHandler", c.param(2, INPUT, 0, 42, "Progress.Lang.Object", "sender"));
        c.tempTable(RCodeFiles.PROTECTED, "ttPoint", "ixPoint", "x", 4, "y", 4);
        c.buffer(RCodeFiles.PROTECTED, "bPoint", "ttPoint");
        // The private variable is added only in the V10 form, so the V10 test expects miSides then
        // mcSecret while the V11 test expects miSides alone.
        if (!v11) c.variable(RCodeFiles.PRIVATE, "mcSecret", 1, 0, null);
        return c;
    }

    @Test
    void readsTheHeaderOfAClassAndOfAProcedure() throws Exception {
        // The same reader must accept both layouts: the V10 class reports 1009, the V11 interface
        // below reports 1100, and a procedure is neither class nor interface and has no class
        // info.
        RCodeObject cls = new RCodeObject(RCodeFiles.write(dir, "demo/Shape.r", shape(false).bytes()));
        assertTrue(cls.isClass());
        assertFalse(cls.isInterface());
        assertEquals(1009, cls.getVersion());
        ClassFile iface = new ClassFile("demo.IDrawable", true);
        iface.flags = 0x0002;
        RCodeObject itf = new RCodeObject(RCodeFiles.write(dir, "demo/IDrawable.r", iface.bytes()));
        assertTrue(itf.isInterface());
        assertEquals(1100, itf.getVersion());
        RCodeObject proc = new RCodeObject(RCodeFiles.write(dir, "main.r", procedure()));
        assertFalse(proc.isClass());
        assertFalse(proc.isInterface());
        assertEquals(null, proc.getClassInfo());
    }

    @Test
    void reflectsAVersion10Class() throws Exception {
        RCodeClassInfo info = new RCodeObject(RCodeFiles.write(dir, "demo/Shape.r", shape(false).bytes())).getClassInfo();
        checkShape(info);
        VariableElement[] variables = info.getVariables();
        assertEquals(Arrays.asList("miSides", "mcSecret"), names(variables));
        assertTrue(variables[1].isPrivate());
        assertEquals(32769, variables[0].getExtent());

        // print writes to System.out, so its text is captured and searched for one method, one
        // property and one temp-table heading.
        String printed = printed(() -> info.print());
        assertTrue(printed.contains("Method Name: Combine"), printed);
        assertTrue(printed.contains("Property Name: Owner"), printed);
        assertTrue(printed.contains("Table Name: ttPoint"), printed);
    }

    @Test
    void reflectsAVersion11Class() throws Exception {
        RCodeClassInfo info = new RCodeObject(RCodeFiles.write(dir, "demo/Shape.r", shape(true).bytes())).getClassInfo();
        checkShape(info);
        assertEquals(Arrays.asList("miSides"), names(info.getVariables()));

        ClassFile order = new ClassFile("demo.Order", true);
        // The dataset body is written by hand, with its names given as references from
        // order.text.of; the relation must read back as parent buffer, child buffer, relation name
        // and field pairs in the order asserted below.
        order.add(RCodeFiles.PUBLIC, 6, "dsOrder").body.s(2).s(1).s(0).s(0).s(0).z(6).l(order.text.of("dsOrder")).z(4)
                .l(order.text.of("ttOrder")).l(order.text.of("ttLine"))
                .s(1).s(0).z(4).l(order.text.of("ttOrder")).l(order.text.of("ttLine")).l(order.text.of("relLine"))
                .l(order.text.of("id,id"));
        // A variable added after the dataset must still be found, so reading the dataset body has
        // to end exactly where that element ends.
        order.variable(RCodeFiles.PUBLIC, "miCount", 4, 0, null);
        RCodeClassInfo orderInfo = new RCodeObject(RCodeFiles.write(dir, "demo/Order.r", order.bytes())).getClassInfo();
        DataRelationElement relation = orderInfo.getDatasets()[0].getDataRelations()[0];
        assertEquals(Arrays.asList("ttOrder", "ttLine", "relLine", "id,id"), Arrays.asList(relation.getParentBufferName(),
                relation.getChildBufferName(), relation.getName(), relation.getFieldPairs()));
        assertEquals(Arrays.asList("miCount"), names(orderInfo.getVariables()));
    }

    /**
     * Assertions shared by the V10 and V11 forms of shape; it checks methods, constructors,
     * properties, events, temp-tables and buffers, and any failure names the first differing
     * value.
     */
    private void checkShape(RCodeClassInfo info) throws Exception {
        assertEquals("demo.Shape", info.getName());
        assertEquals("Progress.Lang.Object", info.getBaseType());
        assertEquals("demo.IDrawable", info.getInterfaces()[0].getName());
        assertTrue(info.isFinal());
        assertFalse(info.isAbstract());

        MethodElement[] methods = info.getMethods();
        assertEquals(Arrays.asList("Area", "Combine"), names(methods));
        assertTrue(methods[0].getReturnType().getABLName(true).equalsIgnoreCase("decimal"));
        assertEquals("demo.Shape", methods[1].getReturnType().getDataTypeName());
        assertTrue(methods[1].isStatic() && methods[1].isProtected());
        IParameter[] params = methods[1].getParameters();
        assertEquals("poOther", params[0].getName());
        assertTrue(params[0].isClassDataType());
        assertEquals("demo.Shape", params[0].getDataType());
        assertEquals("OUTPUT", params[1].getMode());
        assertTrue(params[1].getDataType().equalsIgnoreCase("integer"));
        assertEquals(3, params[1].getExtent());

        MethodElement[] constructors = info.getConstructors();
        assertEquals(1, constructors.length);
        assertEquals("pcName", constructors[0].getParameters()[0].getName());

        PropertyElement[] properties = info.getProperties();
        assertEquals(Arrays.asList("Name", "Owner"), names(properties));
        assertTrue(properties[0].getGetter().isPublic());
        assertTrue(properties[0].getSetter().isProtected());
        // Owner was built with a setter access of 0, which must come back as no setter at all
        // rather than a setter object.
        assertEquals(null, properties[1].getSetter());
        assertEquals("demo.Person", properties[1].getDataType().getDataTypeName());

        EventElement event = info.getEvents()[0];
        assertEquals("Changed", event.getName());
        assertEquals("demo.ChangedHandler", event.getDelegateName());
        assertEquals("sender", event.getParameters()[0].getName());

        TableElement table = info.getTempTables()[0];
        assertEquals(Arrays.asList("x", "y"), names(table.getFields()));
        assertEquals("ixPoint", table.getIndexes()[0].getName());
        assertTrue(table.getIndexes()[0].isPrimary() && table.getIndexes()[0].isUnique());

        BufferElement buffer = info.getBuffers()[0];
        assertEquals("bPoint", buffer.getName());
        assertEquals("ttPoint", buffer.getTempTable().getName());
    }

    /**
     * Signature entries are separated by NUL characters, each entry being name, return type and
     * comma-separated parameters; the first entry is the main block and has an empty return type.
     * The further arguments become the database, the referenced class and the include files
     * asserted in readsProcedureInfoDatabasesReferencedClassesAndDebugInfo.
     */
    static byte[] procedure() {
        return RCodeFiles.procedure("main.p,,INPUT pcName CHARACTER,OUTPUT piCount INTEGER EXTENT 2\0"
                + "PROCEDURE doIt,,\0"
                + "FUNCTION getName,CHARACTER,INPUT piId INTEGER,INPUT-OUTPUT poShape demo.Shape\0",
                "sports", "demo.Shape", null, "main.p", "inc/defs.i");
    }

    @Test
    void readsTheSignatureOfAProcedure() throws Exception {
        SignatureBlock signature = new RCodeObject(RCodeFiles.write(dir, "main.r", procedure())).getSignature();
        IParameter[] main = signature.getMainMethod().getParameters();
        assertEquals(2, main.length);
        assertEquals("pcName", main[0].getName());
        assertEquals("INPUT", main[0].getMode());
        assertEquals("OUTPUT", main[1].getMode());
        assertEquals(2, main[1].getExtent());

        IInternalProcedure[] procedures = signature.getInternalProcedures();
        assertEquals("doIt", procedures[0].getName());
        assertEquals(0, procedures[0].getParameters().length);

        IInternalProcedure function = signature.getInternalFunctions()[0];
        assertEquals("getName", function.getName());
        IParameter[] params = function.getParameters();
        assertEquals("INPUT-OUTPUT", params[1].getMode());
        assertTrue(params[1].isClassDataType());
        assertFalse(params[0].isClassDataType());

        SignatureBlock withBuffer = new RCodeObject(RCodeFiles.write(dir, "buf.r", RCodeFiles.procedure(
                "buf.p,,BUFFER bCust customer,INPUT pcName CHARACTER\0PROCEDURE doIt,,\0", "sports", "demo.Shape", null,
                "buf.p"))).getSignature();
        // A BUFFER parameter is split into mode BUFFER, name bCust and data type customer, the
        // table name taking the data-type slot.
        assertEquals(Arrays.asList("BUFFER bCust customer", "INPUT pcName CHARACTER"),
                Arrays.stream(withBuffer.getMainMethod().getParameters())
                        .map(p -> p.getMode() + " " + p.getName() + " " + p.getDataType()).collect(Collectors.toList()));
        assertEquals(Arrays.asList("doIt"), Arrays.stream(withBuffer.getInternalProcedures())
                .map(IInternalProcedure::getName).collect(Collectors.toList()));
    }

    @Test
    void readsProcedureInfoDatabasesReferencedClassesAndDebugInfo() throws Exception {
        RCodeObject rcode = new RCodeObject(RCodeFiles.write(dir, "main.r", procedure()));
        assertNotNull(rcode.getProcedureInfo());
        // The procedure info lists no internal procedures even though the signature lists doIt, so
        // the two sources are read separately.
        assertEquals(0, rcode.getProcedureInfo().getInternalProcedures().length);
        assertEquals("sports", rcode.getDatabases()[0].getDatabaseName());
        assertEquals("demo.Shape", rcode.getReferencedClasses()[0].getName());
        assertArrayEquals(new String[] { "main.p", "inc/defs.i" }, rcode.getDebug().getIncludeFiles());
    }

    @Test
    void listsALibraryAndReadsTheRCodeInside() throws Exception {
        Map<String, byte[]> members = new LinkedHashMap<String, byte[]>();
        members.put("demo/Shape.r", shape(false).bytes());
        members.put("main.r", procedure());
        ProgressLibrary library = new ProgressLibrary(RCodeFiles.write(dir, "app.pl", RCodeFiles.library("UTF-8", members)));
        library.open();
        try {
            assertEquals("UTF-8", library.getCodePage());
            List<LibraryEntry> entries = library.list();
            assertEquals(Arrays.asList("demo/Shape.r", "main.r"), names(entries.toArray()));
            // Members are laid end to end: the first starts at offset 38 and the second begins
            // right after the first one's length, 38 plus the size of the Shape bytes.
            assertEquals(38, entries.get(0).getOffset());
            assertEquals(members.get("demo/Shape.r").length, entries.get(0).getLength());
            assertEquals(38 + members.get("demo/Shape.r").length, entries.get(1).getOffset());
            assertEquals(10, entries.get(1).getFileType());
            assertEquals("demo.Shape", entries.get(0).getRCodeObject().getClassInfo().getName());
            assertEquals("doIt", entries.get(1).getRCodeObject().getSignature().getInternalProcedures()[0].getName());
        } finally {
            library.close();
        }

        ProgressLibrary empty = new ProgressLibrary(new File(dir, "empty.pl"));
        empty.create("ISO8859-1", false);
        empty.open();
        assertEquals("ISO8859-1", empty.getCodePage());
        assertEquals(0, empty.list().size());
        empty.close();
        // create on a library that already exists must fail with an IOException rather than
        // overwrite it.
        assertThrows(java.io.IOException.class, () -> empty.create("UTF-8", false));
    }

    @Test
    void testRCodeMainReadsABuiltClassFile() throws Exception {
        // The class type block of shape is wrapped inside a procedure file; TestRCode.main must
        // read it without printing anything to either stream.
        File file = RCodeFiles.write(dir, "demo/Shape.r",
                RCodeFiles.procedure("Shape.cls,,\0", "sports", "demo.IDrawable", shape(false).typeBlock(), "demo/Shape.cls"));
        String[] out = new String[2];
        // Nested captures: stderr is captured around a stdout capture, and out stores the stdout
        // text because a lambda cannot assign a local variable.
        out[1] = printedErr(() -> out[0] = printed(() -> TestRCode.main(new String[] { file.getPath() })));
        assertEquals("", out[0] + out[1]);

        // With no argument the entry point prints its usage error to stdout, not stderr.
        out[1] = printedErr(() -> out[0] = printed(() -> TestRCode.main(new String[0])));
        assertEquals("File name cannot be empty", out[0].trim());
        assertEquals("", out[1]);
    }

    @Test
    void truncatedOrForeignFilesRaiseReadExceptions() throws Exception {
        byte[] full = shape(false).bytes();
        File foreign = RCodeFiles.write(dir, "foreign.r", "not r-code at all, just some text".getBytes());
        assertThrows(RCodeReadException.class, () -> new RCodeObject(foreign));
        // Only the first 150 bytes are kept; any of opening, getting class info or listing methods
        // may raise the exception, since all three run inside one lambda.
        File truncated = RCodeFiles.write(dir, "cut.r", Arrays.copyOf(full, 150));
        assertThrows(RCodeReadException.class, () -> new RCodeObject(truncated).getClassInfo().getMethods());
        byte[] badVersion = full.clone();
        // Overwriting byte 14 of an otherwise valid file must make the constructor reject it with
        // RCodeReadException.
        badVersion[14] = 1;
        assertThrows(RCodeReadException.class, () -> new RCodeObject(RCodeFiles.write(dir, "v.r", badVersion)));
        File notLibrary = RCodeFiles.write(dir, "x.pl", full);
        // An r-code file under a .pl name is not a library, so open must raise
        // LibraryReadException.
        assertThrows(LibraryReadException.class, () -> new ProgressLibrary(notLibrary).open());
        File unterminated = RCodeFiles.write(dir, "abc.r", "abc".getBytes());
        // The file ends without a terminator; readString must return the three characters it read,
        // and the preemptive timeout turns a loop at end of file into a test failure after 5
        // seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(unterminated, "r")) {
                assertEquals("abc", RCodeUtils.readString(rfile));
            }
        });
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so test code with IO can run inside
     * capture.
     */
    interface Action {
        void run() throws Exception;
    }

    static String printed(Action action) throws Exception {
        return capture(action, false);
    }

    static String printedErr(Action action) throws Exception {
        return capture(action, true);
    }

    /**
     * Swaps System.out or System.err for an autoflushing stream over a byte buffer and restores
     * the saved stream in finally, so a failing action cannot leave the global stream redirected;
     * the captured bytes are decoded with the platform default charset.
     */
    private static String capture(Action action, boolean err) throws Exception {
        PrintStream saved = err ? System.err : System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream stream = new PrintStream(bytes, true);
        if (err) System.setErr(stream); else System.setOut(stream);
        try {
            action.run();
        } finally {
            if (err) System.setErr(saved); else System.setOut(saved);
        }
        return bytes.toString();
    }

    /**
     * Maps library entries and class elements to their names in array order; an element of any
     * other type ends in ClassCastException.
     */
    private static List<String> names(Object[] elements) {
        String[] names = new String[elements.length];
        for (int i = 0; i < elements.length; i++)
            names[i] = elements[i] instanceof LibraryEntry ? ((LibraryEntry) elements[i]).getName()
                    : ((OO4GLClassElement) elements[i]).getName();
        return Arrays.asList(names);
    }
}
