/*
 * Checks PFReader on startup parameter text read from in-memory streams. Recognised options land
 * in getters, and quotes around values are removed. A nested -pf file is found through a Propath.
 * Unknown or incomplete options either throw IllegalPFException or, with the lenient constructor
 * flag, are collected as suppressed exceptions while reading goes on.
 */
package com.daltelin.core.util.ini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltelin.core.runtime.Propath;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading OpenEdge startup parameter (.pf) files.
 */
class PFReaderTest {

    /**
     * Wraps the text as a UTF-8 byte stream, the form PFReader reads.
     */
    private static InputStream pf(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void readsTheParametersOfAFileAndOfItsNestedFile(@TempDir Path dir) throws Exception {
        // The folder name has a space, so the double quotes around the -T value must keep it as
        // one value and then be removed.
        Path tempDir = Files.createDirectories(dir.resolve("my temp"));
        Path lib = Files.createDirectories(dir.resolve("lib"));
        Files.write(lib.resolve("nested.pf"), List.of("-cpstream UTF-8 # stream", "-ininame 'progress.ini'"));
        // The propath lists lib, so "-pf nested.pf" is found there. Its -cpstream and -ininame add
        // to the outer file's settings, and the trailing "# stream" comment is not taken as part
        // of the value.
        Propath propath = new Propath(IPath.fromOSString(dir.toString()), new String[] { lib.toString() });

        // A # starts a comment both at the start of a line and after values, and several options
        // may share one line, as -yy 1950 -yr4def -expandbrowse do.
        PFReader reader = new PFReader(pf("# client startup\n"
                + "-cpinternal ISO8859-1 -d dmy   # code page and dates\n"
                + "-T \"" + tempDir + "\"\n"
                + "-yy 1950 -yr4def -expandbrowse\n"
                + "-pf nested.pf\n"), propath);

        assertEquals("ISO8859-1", reader.getCPInternal());
        assertEquals("dmy", reader.getDateFormat());
        assertEquals(tempDir.toString(), reader.getTempDirectory());
        assertEquals(1950, reader.getCenturyYearOffset());
        assertEquals(true, reader.isUse4DigitYear());
        assertEquals(true, reader.isUseExpandBrowse());
        assertEquals("UTF-8", reader.getCPStream());
        assertEquals("progress.ini", reader.getIniFile());
        assertEquals(List.of(), reader.getSuppressedExceptions());
    }

    @Test
    void unknownOrIncompleteParametersAreErrors() throws Exception {
        // In strict mode reading stops at the first unknown option, -db, so its message names only
        // -db. A non-numeric -yy value also throws.
        IllegalPFException e = assertThrows(IllegalPFException.class, () -> new PFReader(pf("-d mdy -db sports")));
        assertEquals("Not able to understand parameter: -db", e.getMessage());
        assertThrows(IllegalPFException.class, () -> new PFReader(pf("-yy nineteen")));

        // With true, errors are kept in order and reading goes on. -db and sports each count as an
        // unknown parameter, -yy and -pf with no value fail, and a -pf naming a file that is not
        // found is reported. -d mdy is still read.
        PFReader reader = new PFReader(pf("-db sports -d mdy\n-yy\n-pf\n-pf missing.pf"), true);
        assertEquals("mdy", reader.getDateFormat());
        List<Exception> errors = reader.getSuppressedExceptions();
        assertEquals(List.of("Not able to understand parameter: -db", "Not able to understand parameter: sports",
                "Error reading -yy", "Error reading -pf", "Failed to find .pf file missing.pf"),
                errors.stream().map(Exception::getMessage).toList());
    }

    @Test
    void quotesAroundValuesAreRemoved() throws Exception {
        // The expected results show that double quotes around single quotes are both removed,
        // giving a b. The single quotes around keywords.txt go as well, and an empty "" yields an
        // empty string, not null.
        PFReader reader = new PFReader(pf("-param \"'a b'\" -k 'keywords.txt' -clientlog \"\""));
        assertEquals("a b", reader.getSessionParam());
        assertEquals("keywords.txt", reader.getKeywordForgetFile());
        assertEquals("", reader.getClientLogFile());
    }
}
