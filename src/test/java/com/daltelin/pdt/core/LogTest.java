/*
 * Checks the fallback log used when the plug-in is not running. java.io.tmpdir points at a
 * temporary folder during the two log calls. Then pdt-error.log in that folder is read and
 * searched for the ids, the messages and the exception's text.
 */
package com.daltelin.pdt.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * When the plug-in is not running, its log goes to the file log (FileErrorLogger).
 */
class LogTest {

    @Test
    void logWithoutRunningPluginGoesToTheFileLog(@TempDir Path dir) throws IOException {
        String tmp = System.getProperty("java.io.tmpdir");
        // The file log is expected under java.io.tmpdir at the time of logging, so the property is
        // switched only around the calls and put back in finally.
        System.setProperty("java.io.tmpdir", dir.toString());
        try {
            OECommonServicesPlugin.log(new IOException("disk full"), "com.daltelin.pdt.test", "Could not save");
            // The one-argument form has no id of its own, and the last check expects it logged
            // under the plug-in's id.
            OECommonServicesPlugin.log("Second message");
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        String log = Files.readString(dir.resolve("pdt-error.log"));
        assertTrue(log.contains("com.daltelin.pdt.test: Could not save"), log);
        assertTrue(log.contains("java.io.IOException: disk full"), log);
        assertTrue(log.contains("com.daltelin.pdt.core: Second message"), log);
    }
}
