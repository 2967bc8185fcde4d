/*
 * Writes a two-member procedure library with RCodeFilesAccess.library, opens it as a
 * ProgressLibrary and wraps its second listed entry in a ProgressLibraryEditorInput. The checks
 * cover naming: the last path segment is the name, and the full member path is both the tooltip
 * and the path. The input must also report that it does not exist and offer no IPathEditorInput
 * adapter. Its storage must be read-only and yield the member's exact bytes. The library stays
 * open while the input is used and is closed in finally.
 */
package com.daltelin.pdt.core.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.reflect.LibraryEntry;
import com.daltelin.core.reflect.ProgressLibrary;
import com.daltelin.core.reflect.RCodeFilesAccess;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IStorage;
import org.eclipse.ui.IPathEditorInput;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A member of a procedure library (.pl) opened as a read-only editor input.
 */
class ProgressLibraryEditorInputTest {

    @Test
    void libraryMemberAsEditorInput(@TempDir Path dir) throws Exception {
        byte[] hello = "DISPLAY \"hello\".\n".getBytes(StandardCharsets.US_ASCII);
        // A LinkedHashMap keeps insertion order, so hello.p is written second, and the test
        // expects to find it at list index 1.
        Map<String, byte[]> members = new LinkedHashMap<String, byte[]>();
        members.put("demo/first.p", "MESSAGE 1.\n".getBytes(StandardCharsets.US_ASCII));
        members.put("demo/hello.p", hello);
        Path pl = Files.write(dir.resolve("app.pl"), RCodeFilesAccess.library(members));

        ProgressLibrary library = new ProgressLibrary(pl.toFile());
        library.open();
        try {
            LibraryEntry entry = library.list().get(1);
            ProgressLibraryEditorInput input = new ProgressLibraryEditorInput(entry);
            assertEquals("hello.p", input.getName());
            assertEquals("demo/hello.p", input.getToolTipText());
            // getPath returns the path inside the library, not a location on disk.
            assertEquals("demo/hello.p", input.getPath(input).toString());
            assertFalse(input.exists());
            assertNull(input.getAdapter(IPathEditorInput.class));

            IStorage storage = input.getStorage();
            assertTrue(storage.isReadOnly());
            try (InputStream in = storage.getContents()) {
                // The storage's stream must return exactly the bytes stored for the member, with
                // nothing added or dropped.
                assertArrayEquals(hello, in.readAllBytes());
            }
        } finally {
            library.close();
        }
    }
}
