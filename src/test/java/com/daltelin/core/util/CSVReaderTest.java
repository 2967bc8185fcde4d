/*
 * Checks the keyword list reader in two ways. In process, it builds a reader over an in-memory
 * list of comma- and line-separated words and asks whether words are in it. Out of process, it
 * runs the class's main in a new JVM from a temporary working folder and compares what it prints.
 */
package com.daltelin.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Looking up words in a CSV keyword list.
 */
class CSVReaderTest {

    @Test
    void findsTheWordsOfTheList() throws Exception {
        // The list uses both commas and a newline as separators and pads one entry with spaces, so
        // the lookups cover both separators and trimming.
        CSVReader reader = new CSVReader(new InputStreamReader(
                new ByteArrayInputStream("ABSOLUTE, Accum ,ADD-INTERVAL\nTRIGGERS\n".getBytes(StandardCharsets.UTF_8))));
        // Lookups are expected to ignore case: "accum" matches " Accum " and "Triggers" matches
        // "TRIGGERS". A blank word matches nothing.
        assertTrue(reader.isAvailable("accum"));
        assertTrue(reader.isAvailable("Triggers"));
        assertFalse(reader.isAvailable("DEFINE"));
        assertFalse(reader.isAvailable(" "));
    }

    @Test
    void mainPrintsWhetherTheWordIsListed(@TempDir Path dir) throws Exception {
        // main reads c:/unreservedkeywords.csv, a relative path here
        File csv = dir.resolve("c:/unreservedkeywords.csv").toFile();
        // The child runs in dir, so the relative name resolves inside the temporary folder, and
        // its parent folder must exist before the write.
        csv.getParentFile().mkdirs();
        Files.write(csv.toPath(), List.of("absolute,accum"));
        // The child JVM is the one running the tests, with the same class path, so it loads the
        // CSVReader built here.
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                CSVReader.class.getName(), "ACCUM").directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // The exit code is checked first, with the output as the failure message, so a stack trace
        // from the child shows up in the report.
        assertEquals(0, process.waitFor(), output);
        assertEquals("true", output);
    }
}
