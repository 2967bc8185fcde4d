/*
 * Checks that PlatformSupport finds exactly one installation, the directory named by the DLC
 * system property, and reads its version from the version file there. Version lookup ignores
 * letter case, so "10.2a" finds 10.2A. With DLC empty, or pointing at a directory without a
 * version file, no installation is found. clearDLC() removes the property after each test.
 */
package com.daltelin.pdt.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Finding the OpenEdge installation through DLC and its version file.
 */
class PlatformSupportTest {

    /**
     * The same directory as CorePdtUtilTest.STAND_IN_DLC; its version file is expected to read
     * 11.7.
     */
    static final File STAND_IN_DLC = new File("target/dlc").getAbsoluteFile();

    @AfterEach
    void clearDLC() {
        System.clearProperty("DLC");
    }

    @Test
    void findsTheInstallationNamedByDLC() {
        System.setProperty("DLC", STAND_IN_DLC.getPath());
        PlatformSupport support = PlatformPlugin.getDefault().getPlatformSupport();
        assertEquals(1, support.getProversions().length);
        Proversion proversion = support.getProversion("11.7");
        assertEquals("11.7", proversion.toString());
        assertEquals(11, proversion.getMajorVersion());
        assertEquals(7, proversion.getMinorVersion());
        // Executables resolve under DLC/bin.
        assertEquals(new File(STAND_IN_DLC, "bin/oealx.dll"), proversion.getExePath("oealx.dll").toFile());
        // Progress code-page names map to Java charset names, here ISO8859-1 to ISO8859_1; an
        // unknown name gives null.
        assertEquals("ISO8859_1", proversion.getJavaCodePage("ISO8859-1"));
        assertNull(proversion.getJavaCodePage("no-such-cp"));
        assertNull(support.getProversion("10.2A"));
    }

    @Test
    void noInstallationWithoutDLCOrVersionFile(@TempDir Path dir) throws Exception {
        PlatformSupport support = PlatformPlugin.getDefault().getPlatformSupport();
        System.setProperty("DLC", dir.toString());
        // DLC is read again on each call: the empty directory yields no installation, and writing
        // the version file afterwards makes one appear through the same PlatformSupport.
        assertEquals(0, support.getProversions().length);

        Files.writeString(dir.resolve("version"), "OpenEdge Release 10.2A as of Tue Dec 1 2009\n");
        Proversion proversion = support.getProversion("10.2a");
        assertEquals(10, proversion.getMajorVersion());
        assertEquals(2, proversion.getMinorVersion());

        System.setProperty("DLC", "");
        assertNull(support.getProversion("10.2A"));
    }
}
