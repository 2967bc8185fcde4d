/*
 * Tests how JNIHelper finds a named DLL under the installation's bin directory and when it copies
 * that DLL to a target path. The installation is chosen through the DLC property and
 * PROGRESS_VERSION. It is either the shared target/dlc one or a temporary directory holding a
 * version file, plus bin/clrbridge.dll for copying. reset() clears both after each test.
 */
package com.daltelin.pdt.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Where the .NET bridge assemblies are found in the installation (DLC/bin, from 10.1 on) and when they
 * are copied to the load directory.
 */
class JNIHelperTest {

    @AfterEach
    void reset() {
        OECommonServicesPlugin.PROGRESS_VERSION = "";
        System.clearProperty("DLC");
    }

    @Test
    void assemblyPathsInTheInstallation(@TempDir Path dlc) throws Exception {
        System.setProperty("DLC", CorePdtUtilTest.STAND_IN_DLC.getPath());
        CorePdtUtilTest.setProVersion();
        // The name gets the .dll suffix and sits under DLC/bin; this installation gives no
        // separate assembly load directory.
        assertEquals(new File(CorePdtUtilTest.STAND_IN_DLC, "bin/clrbridge.dll").getPath(),
                JNIHelper.getDllPathName("clrbridge"));
        assertNull(JNIHelper.getAssemblyLoadDirectory());

        // A 10.0B installation gets no DLL path at all, and neither does an empty DLC.
        Files.writeString(dlc.resolve("version"), "OpenEdge Release 10.0B as of Fri Nov 19 2004\n");
        System.setProperty("DLC", dlc.toString());
        OECommonServicesPlugin.PROGRESS_VERSION = "10.0B";
        assertNull(JNIHelper.getDllPathName("clrbridge"));
        System.setProperty("DLC", "");
        assertNull(JNIHelper.getDllPathName("clrbridge"));
    }

    @Test
    void assemblyIsCopiedWhenItsTimeDiffers(@TempDir Path dir) throws Exception {
        Path dlc = Files.createDirectories(dir.resolve("dlc/bin"));
        Files.writeString(dir.resolve("dlc/version"), "OpenEdge Release 10.2A as of Tue Dec 1 2009\n");
        Files.writeString(dlc.resolve("clrbridge.dll"), "assembly 1");
        System.setProperty("DLC", dir.resolve("dlc").toString());
        OECommonServicesPlugin.PROGRESS_VERSION = "10.2A";
        File dest = dir.resolve("load/clrbridge.dll").toFile();
        dest.getParentFile().mkdirs();

        // The first install copies the content and also carries over the source's modification
        // time, which is what the next install compares.
        JNIHelper.installAssembly("clrbridge", dest.getPath());
        assertEquals("assembly 1", Files.readString(dest.toPath()));
        assertEquals(dlc.resolve("clrbridge.dll").toFile().lastModified(), dest.lastModified());

        // The content now differs but the time equals the source's, so the second install leaves
        // the file alone: only the time decides whether to copy.
        Files.writeString(dest.toPath(), "kept");
        dest.setLastModified(dlc.resolve("clrbridge.dll").toFile().lastModified());
        JNIHelper.installAssembly("clrbridge", dest.getPath());
        assertEquals("kept", Files.readString(dest.toPath()));

        // A name with no DLL in DLC/bin creates no file and throws nothing.
        JNIHelper.installAssembly("missing", dir.resolve("load/missing.dll").toString());
        assertFalse(dir.resolve("load/missing.dll").toFile().exists());
    }
}
