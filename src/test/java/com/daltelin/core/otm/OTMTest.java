/*
 * Platform-tagged tests of the OTM class browser. A one-time setup copies an installation folder
 * into a temporary directory, writes a version file and a root class's r-code under builtin,
 * points the DLC property at the copy and then starts the plug-in. Each test then writes r-code
 * from RCodeFilesAccess into its own subfolder or library, registers it, and checks listing,
 * lookup by name and by identity hash, search, member details, listener events and removal. The
 * OTM instance and the temporary directory are shared by all tests, which is why every test uses a
 * different folder name.
 */
package com.daltelin.core.otm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IMemberInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.core.reflect.RCodeFilesAccess;
import com.daltelin.pdt.core.EclipsePlatform;

/**
 * The class browser over the stand-in liboeacb (stubs/oeacb), with DLC at a copy of the stand-in installation
 * whose builtin/ folder holds Progress.Lang.Object, in the running platform with the plug-in behind its licence check.
 */
@Tag("platform")
class OTMTest {

    @TempDir
    static File dir;

    @BeforeAll
    static void installation() throws Exception {
        File dlc = new File(dir, "dlc");
        copy(new File(System.getProperty("oeacb.dlc", "target/dlc")), dlc);
        Files.write(new File(dlc, "version").toPath(), "OpenEdge Release 11.7 as of today".getBytes());
        write(new File(dlc, "builtin/Progress/Lang/Object.r"), RCodeFilesAccess.rootClass());
        System.setProperty("DLC", dlc.getPath());
        EclipsePlatform.plugin();
    }

    /**
     * Copies a folder tree recursively, creating each target folder before filling it.
     */
    private static void copy(File from, File to) throws IOException {
        to.mkdirs();
        for (File f : from.listFiles()) {
            if (f.isDirectory()) copy(f, new File(to, f.getName()));
            else Files.copy(f.toPath(), new File(to, f.getName()).toPath());
        }
    }

    /**
     * Creates the parent folders first, so package paths such as demo/Shape.r can be written
     * straight into a new folder.
     */
    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /**
     * The listener records each event as its type and library name. The names come from the
     * folder's last segment (src) and from the library file name without its extension (shapes).
     * Searching "shap" returns the package shapes before the type demo.Shape. findType with the
     * identity hash of an instance it returned gives back that same object.
     */
    @Test
    void registersAFolderOfRCodeAndAProcedureLibrary() throws Exception {
        assertTrue(OTM.isAvailable());
        OTM otm = OTM.getInstance();
        List<String> heard = new ArrayList<String>();
        OTM.IOTMListener listener = e -> heard.add(e.getType() + " " + e.getLibraryName());
        otm.addOTMListener(listener);

        File folder = new File(dir, "src");
        write(new File(folder, "demo/Shape.r"), RCodeFilesAccess.shapeClass());
        write(new File(folder, "demo/IDrawable.r"), RCodeFilesAccess.drawableInterface());
        ILibraryInfo path = otm.getLibraryInfo(ILibraryInfo.Type.PATH_ENTRY, null, folder.getPath(), null);
        IPackageInfo[] packages = path.getPackages();
        assertEquals("demo", packages[0].getName());
        assertEquals(Arrays.asList("demo.IDrawable", "demo.Shape"), names(path.getTypes()));

        Map<String, byte[]> members = new LinkedHashMap<String, byte[]>();
        members.put("shapes/Circle.r", RCodeFilesAccess.circleClass());
        File pl = new File(dir, "shapes.pl");
        write(pl, RCodeFilesAccess.library(members));
        ILibraryInfo library = otm.getLibraryInfo(ILibraryInfo.Type.PROCEDURE_LIBRARY, null, pl.getPath(), null);
        assertEquals(Arrays.asList("shapes.Circle"), names(library.getTypes()));

        ITypeInfo shape = otm.findType("demo.Shape");
        assertSame(shape, otm.findType("demo.Shape", System.identityHashCode(shape)));
        assertEquals(Arrays.asList("shapes", "demo.Shape"), names(otm.search("shap").getMatchedResults().toArray()));

        // After the library is removed, its types can no longer be found by name. The listener is
        // removed only after the events are collected, and the assertions print the recorded
        // events when they fail.
        otm.removeLibrary(library);
        assertNull(otm.findType("shapes.Circle"));
        otm.removeOTMListener(listener);
        assertTrue(heard.contains("ADD_LIBRARY src"), heard.toString());
        assertTrue(heard.contains("REMOVE_LIBRARY shapes"), heard.toString());
    }

    /**
     * The members listed without inherited ones follow the order in which they are read: methods,
     * properties, variables, the event and the buffer. getMembers(true) returns exactly one member
     * more than that list. The .NET lookups both fail with this installation: the constructed
     * generic type comes back null and the assembly does not validate.
     */
    @Test
    void givesATypesDetailsAndMembers() throws Exception {
        OTM otm = OTM.getInstance();
        File folder = new File(dir, "details");
        write(new File(folder, "demo/Shape.r"), RCodeFilesAccess.shapeClass());
        write(new File(folder, "demo/IDrawable.r"), RCodeFilesAccess.drawableInterface());
        // getTypes is called only so that the folder's types are read before findType; its result
        // is not used.
        otm.getLibraryInfo(ILibraryInfo.Type.PATH_ENTRY, null, folder.getPath(), null).getTypes();

        ITypeInfo shape = otm.findType("demo.Shape");
        assertTrue(shape.isFinal());
        assertFalse(shape.isAbstract());
        assertEquals("Progress.Lang.Object", shape.getBaseType().getName());
        assertNull(shape.getBaseType().getBaseType());
        assertEquals("demo.IDrawable", shape.getInterfaces()[0].getName());
        assertTrue(otm.findType("demo.IDrawable").isInterface());

        IMemberInfo[] own = shape.getMembers(false);
        assertEquals(Arrays.asList("Area", "Combine", "Name", "Owner", "miSides", "mcSecret", "Changed", "bPoint"), shortNames(own));
        MethodInfo combine = (MethodInfo) own[1];
        assertTrue(combine.isStatic() && combine.isProtected());
        // In the signature a fixed array shows as EXTENT 3, and a parameter of class type as CLASS
        // followed by the type name.
        assertEquals("Combine (INPUT poOther AS  CLASS demo.Shape, OUTPUT piCounts AS integer EXTENT 3)",
                combine.getSignature(true, false, false));
        PropertyInfo name = (PropertyInfo) own[2];
        assertTrue(name.isGetterPublic() && name.isSetterProtected());
        assertFalse(((PropertyInfo) own[3]).hasSetter());
        assertEquals("demo.ChangedHandler", ((EventInfo) own[6]).getDelegateName());
        assertEquals("ttPoint", ((BufferInfo) own[7]).getTableName());
        assertEquals("Shape", shape.getConstructors()[0].getShortName());
        assertEquals(shortNames(own).size() + 1, shape.getMembers(true).length);

        assertNull(otm.getConstructedType("System.Collections.Generic.List<System.String>"));
        assertFalse(otm.validateAssembly("System.Drawing"));
    }

    /**
     * For an abstract class, isAbstract is true and isFinal is false. The method's return, its
     * parameter and the variable all carry ABLDataType.INDEFINITE_EXTENT, which the signature
     * shows as a bare EXTENT with no number.
     */
    @Test
    void readsAnAbstractClassFirstByIsAbstractAndItsIndefiniteExtents() throws Exception {
        OTM otm = OTM.getInstance();
        File folder = new File(dir, "figures");
        write(new File(folder, "demo/Figure.r"), RCodeFilesAccess.abstractClass());
        otm.getLibraryInfo(ILibraryInfo.Type.PATH_ENTRY, null, folder.getPath(), null).getTypes();

        ITypeInfo figure = otm.findType("demo.Figure");
        assertTrue(figure.isAbstract());
        assertFalse(figure.isFinal());

        IMemberInfo[] own = figure.getMembers(false);
        assertEquals(Arrays.asList("Marks", "miSizes"), shortNames(own));
        MethodInfo marks = (MethodInfo) own[0];
        assertEquals("Marks (piIds AS int64 EXTENT)", marks.getSignature(true, false, false));
        assertEquals(Arrays.asList(ABLDataType.INDEFINITE_EXTENT, ABLDataType.INDEFINITE_EXTENT, ABLDataType.INDEFINITE_EXTENT),
                Arrays.asList(marks.getExtent(), marks.getParameters()[0].getExtent(), ((VariableInfo) own[1]).getExtent()));
    }

    /**
     * The old type belongs to a removed library. Once the same folder is registered again, a
     * lookup with the old object's identity hash yields null, while a lookup by name alone finds
     * the new instance. The finally block removes the library again, so later tests on the shared
     * OTM do not see it.
     */
    @Test
    void findsATypeByNameAfterALookUpByAStaleIdentity() throws Exception {
        OTM otm = OTM.getInstance();
        File folder = new File(dir, "stale");
        write(new File(folder, "shapes/Circle.r"), RCodeFilesAccess.circleClass());
        ILibraryInfo before = otm.getLibraryInfo(ILibraryInfo.Type.PATH_ENTRY, null, folder.getPath(), null);
        ITypeInfo old = before.getTypes()[0];
        otm.removeLibrary(before);
        ILibraryInfo after = otm.getLibraryInfo(ILibraryInfo.Type.PATH_ENTRY, null, folder.getPath(), null);
        ITypeInfo circle = after.getTypes()[0];
        try {
            assertNull(otm.findType("shapes.Circle", System.identityHashCode(old)));
            assertSame(circle, otm.findType("shapes.Circle"));
        } finally {
            otm.removeLibrary(after);
        }
    }

    /**
     * Each element is cast to IElementInfo, so the array must hold only such elements or a
     * ClassCastException is thrown.
     */
    private static List<String> names(Object[] elements) {
        List<String> names = new ArrayList<String>();
        for (Object e : elements)
            names.add(((com.daltelin.core.ooabl.model.IElementInfo) e).getName());
        return names;
    }

    /**
     * Short names in the order of the array, so assertions on this list also check member order.
     */
    private static List<String> shortNames(IMemberInfo[] members) {
        List<String> names = new ArrayList<String>();
        for (IMemberInfo m : members)
            names.add(m.getShortName());
        return names;
    }
}
