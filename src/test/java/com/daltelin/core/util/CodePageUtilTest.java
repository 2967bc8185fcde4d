/*
 * Checks how code page names map to Java names through CodePageUtil and ConversionMap. The
 * installation folder comes from the DLC system property and the version from a static field of
 * the plug-in class. Both are global to the JVM, so each test sets them and reset clears them
 * afterwards.
 */
package com.daltelin.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.convmap.ConversionMap;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * OpenEdge code page names to Java names, from the [Codepage.JavaName] section of the installation's
 * properties/international.properties.
 */
class CodePageUtilTest {

    /**
     * Runs after each test and puts back an empty version and no DLC, so these settings do not
     * carry into other tests in the same JVM.
     */
    @AfterEach
    void reset() {
        OECommonServicesPlugin.PROGRESS_VERSION = "";
        System.clearProperty("DLC");
    }

    @Test
    void javaNamesFromTheInstallation() {
        // The test expects target/dlc to hold an installation's properties that apply to version
        // 11.7.
        System.setProperty("DLC", new File("target/dlc").getAbsolutePath());
        OECommonServicesPlugin.PROGRESS_VERSION = "11.7";
        assertEquals("Cp850", CodePageUtil.lookupJavaCodePage("ibm850"));
        assertEquals("UTF8", ConversionMap.getOSCodePageName("UTF-8"));
    }

    @Test
    void fallbacks() {
        System.setProperty("DLC", new File("target/dlc").getAbsolutePath());
        OECommonServicesPlugin.PROGRESS_VERSION = "11.7";
        // These are the expected fallbacks. "undefined" gives UTF8. An unlisted name comes back
        // unchanged from both lookups. With an empty DLC, even a listed name such as ibm850 gives
        // UTF8.
        assertEquals("UTF8", CodePageUtil.lookupJavaCodePage("undefined"));
        assertEquals("no-such-cp", CodePageUtil.lookupJavaCodePage("no-such-cp"));
        assertEquals("no-such-cp", ConversionMap.getOSCodePageName("no-such-cp"));

        System.setProperty("DLC", "");
        assertEquals("UTF8", CodePageUtil.lookupJavaCodePage("ibm850"));
    }
}
