/*
 * Exercises OSFile copying inside a JUnit temporary directory. It covers a single file copy, a
 * folder copy that takes only top-level files, and a recursive folder copy that also rebuilds
 * subfolders. A second test checks two failure cases: copying a file onto itself fails an
 * assertion, and a missing source leaves no target behind.
 */
package com.daltelin.core.OS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.AssertionFailedException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Copying files and folders.
 */
class OSFileTest {

    /**
     * JUnit creates a fresh directory for each test and removes it afterwards, so paths built from
     * it never clash between tests.
     */
    @TempDir
    Path dir;

    @Test
    void copiesAFileAndAFolder() throws Exception {
        // Builds from/sub, with a.p in from and b.p in sub, so the flat and recursive copies can
        // be told apart.
        Path from = Files.createDirectories(dir.resolve("from/sub"));
        Files.write(dir.resolve("from/a.p"), List.of("DISPLAY 1."));
        Files.write(from.resolve("b.p"), List.of("DISPLAY 2."));

        OSFile.fileCopy(dir.resolve("from/a.p").toString(), dir.resolve("copy.p").toString());
        assertEquals(List.of("DISPLAY 1."), Files.readAllLines(dir.resolve("copy.p")));

        Path flat = Files.createDirectories(dir.resolve("flat"));
        // The two-argument form copies a.p but does not create sub, as the next two assertions
        // show.
        OSFile.folderCopy(dir.resolve("from").toString(), flat.toString());
        assertEquals(List.of("DISPLAY 1."), Files.readAllLines(flat.resolve("a.p")));
        assertFalse(Files.exists(flat.resolve("sub")));

        Path deep = Files.createDirectories(dir.resolve("deep"));
        // Passing true makes the copy recurse, so b.p turns up under deep/sub.
        OSFile.folderCopy(dir.resolve("from").toString(), deep.toString(), true);
        assertEquals(List.of("DISPLAY 2."), Files.readAllLines(deep.resolve("sub/b.p")));
    }

    @Test
    void copyOntoItselfIsRefused() throws Exception {
        Path file = Files.write(dir.resolve("a.p"), List.of("x"));
        // Using the same path as source and target raises AssertionFailedException.
        assertThrows(AssertionFailedException.class, () -> OSFile.fileCopy(file.toString(), file.toString()));
        // a missing source is logged, not thrown
        OSFile.fileCopy(dir.resolve("missing.p").toString(), dir.resolve("b.p").toString());
        // The call returned normally, yet no b.p was created.
        assertFalse(Files.exists(dir.resolve("b.p")));
    }
}
