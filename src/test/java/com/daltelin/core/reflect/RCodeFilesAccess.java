package com.daltelin.core.reflect;

import java.util.Map;

/** Hands the built r-code and library bytes of RCodeFiles to tests of other packages. */
public final class RCodeFilesAccess {

    /**
     * demo.Shape in its V10 form, from the same fixture RCodeReaderTest uses, so tests in other
     * packages read the same bytes.
     */
    public static byte[] shapeClass() {
        return RCodeReaderTest.shape(false).bytes();
    }

    /** demo.IDrawable, an interface with one method. */
    public static byte[] drawableInterface() {
        RCodeFiles.ClassFile c = new RCodeFiles.ClassFile("demo.IDrawable", false);
        // 0x0002 is the flag value the reader reports as an interface, as
        // readsTheHeaderOfAClassAndOfAProcedure checks.
        c.flags = 0x0002;
        return c.method(RCodeFiles.PUBLIC, "Draw", 0, 0, null).bytes();
    }

    /** shapes.Circle, a V11 class inheriting demo.Shape. */
    public static byte[] circleClass() {
        RCodeFiles.ClassFile c = new RCodeFiles.ClassFile("shapes.Circle", true);
        c.base = "demo.Shape";
        return c.bytes();
    }

    /** Progress.Lang.Object, the root class: no base type, one method. */
    public static byte[] rootClass() {
        RCodeFiles.ClassFile c = new RCodeFiles.ClassFile("Progress.Lang.Object", false);
        c.base = null;
        return c.method(RCodeFiles.PUBLIC, "ToString", 0, 1, null).bytes();
    }

    /** demo.Figure, an abstract V11 class whose method, parameter and variable are indefinite arrays (extent 32769). */
    public static byte[] abstractClass() {
        RCodeFiles.ClassFile c = new RCodeFiles.ClassFile("demo.Figure", true);
        c.flags = 0x8000;
        c.variable(RCodeFiles.PUBLIC, "miSizes", 4, 32769, null);
        return c.method(RCodeFiles.PUBLIC, "Marks", 0, 4, 32769, null,
                c.param(2, RCodeReaderTest.INPUT, 32769, 41, null, "piIds")).bytes();
    }

    /**
     * Library with the UTF-8 code page, holding the given member names and bytes.
     */
    public static byte[] library(Map<String, byte[]> members) {
        return RCodeFiles.library("UTF-8", members);
    }

    /**
     * Static accessors only; not instantiable.
     */
    private RCodeFilesAccess() {
    }
}
