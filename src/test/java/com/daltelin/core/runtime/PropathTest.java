/*
 * Tests Propath lookups against a temporary tree that holds a source folder and a library file,
 * then checks that a null entry leaves printing, equality and hashing working. The first test puts
 * demo/util.p on disk under src and builds lib/app.pl from RCodeFilesAccess.library. It then
 * checks search results as plain file paths or library: paths, mapping a file back through
 * searchRelative, and turning a library: path back into its member with resolve.
 */
package com.daltelin.core.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.daltelin.core.reflect.RCodeFilesAccess;

class PropathTest {

    /**
     * JUnit gives each test a fresh folder, which serves as the propath's base, so relative
     * entries such as src resolve under it.
     */
    @TempDir
    File dir;

    @Test
    void searchesFoldersAndLibrariesOnThePropath() throws Exception {
        File src = new File(dir, "src");
        new File(src, "demo").mkdirs();
        Files.write(new File(src, "demo/util.p").toPath(), "/* util */".getBytes());
        Map<String, byte[]> members = new LinkedHashMap<String, byte[]>();
        members.put("demo/Shape.r", RCodeFilesAccess.shapeClass());
        File pl = new File(dir, "lib/app.pl");
        pl.getParentFile().mkdirs();
        Files.write(pl.toPath(), RCodeFilesAccess.library(members));

        Propath propath = new Propath(new Path(dir.getPath()), new String[] { "src", "lib/app.pl" });
        assertEquals(new Path(src.getPath()).append("demo/util.p"), propath.search("demo/util.p", true));
        // The member was found in the entry at index 1 of the array, lib/app.pl, and the returned
        // path carries that 1 before the member name.
        assertEquals(new Path("library:", "1/demo/Shape.r"), propath.search("demo/Shape.r", true));
        // With the flag false the same member is not found, because the only copy of Shape.r lies
        // inside the library.
        assertNull(propath.search("demo/Shape.r", false));
        assertNull(propath.search("demo/none.p", true));
        // An absolute file under an entry maps back to its name relative to that entry, here
        // demo/util.p.
        assertEquals(new Path("demo/util.p"), propath.searchRelative(new File(src, "demo/util.p").getPath(), true));
        assertEquals("demo/Shape.r", propath.resolve(propath.search("demo/Shape.r", true)).getName());
        // Index 0 names the src folder, which is not a library, so resolving a member through it
        // gives null.
        assertNull(propath.resolve(new Path("library:", "0/demo/Shape.r")));
    }

    @Test
    void anInvalidEntryDoesNotBreakPrintingOrComparing() {
        Propath propath = new Propath(new Path(dir.getPath()), new String[] { "src", null });
        Propath same = new Propath(new Path(dir.getPath()), new String[] { "src", null });
        String src = new Path(dir.getPath()).append("src").toOSString();
        assertEquals(src + ",", propath.toRuntimeString());
        assertEquals("Propath [" + src + ", null] ", propath.toString());
        assertEquals(propath, same);
        assertEquals(propath.hashCode(), same.hashCode());
        assertNotEquals(propath, new Propath(new Path(dir.getPath()), new String[] { "src", "lib" }));
    }
}
