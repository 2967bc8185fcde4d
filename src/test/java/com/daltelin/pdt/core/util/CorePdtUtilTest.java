/*
 * Checks how CorePdtUtil picks the default OpenEdge version and installation directory from two
 * inputs: the DLC system property and OECommonServicesPlugin.PROGRESS_VERSION. The installation
 * under target/dlc is expected to read as version 11.7. Each test sets the static version field
 * and the property itself, and reset() clears both afterwards so no test sees another's state.
 */
package com.daltelin.pdt.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.File;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The OpenEdge version and installation the plug-in works with: ProVersion (as start() reads it) and
 * the installation named by DLC.
 */
class CorePdtUtilTest {

    /**
     * Made absolute, so getPath() gives the same full path that is set as DLC and expected back
     * from getDefaultProgressDLC(); JNIHelperTest and OELicenseInfoTest reuse it.
     */
    static final File STAND_IN_DLC = new File("target/dlc").getAbsoluteFile();

    /** What OECommonServicesPlugin.start() sets before its licence check. */
    static void setProVersion() {
        // The tests expect this key to hold 11.7, since the version still comes out as 11.7 when
        // DLC is empty.
        OECommonServicesPlugin.PROGRESS_VERSION = ResourceBundle
                .getBundle("com.daltelin.pdt.core.OECommonServicesPluginResources").getString("ProVersion");
    }

    @AfterEach
    void reset() {
        OECommonServicesPlugin.PROGRESS_VERSION = "";
        System.clearProperty("DLC");
    }

    @Test
    void defaultVersionAndDLCAreTheStandInInstallation() {
        System.setProperty("DLC", STAND_IN_DLC.getPath());
        setProVersion();
        assertEquals("11.7", CorePdtUtil.getDefaultProgressVersion());
        assertEquals(STAND_IN_DLC.getPath(), CorePdtUtil.getDefaultProgressDLC());
    }

    @Test
    void versionChoiceWithoutExactMatchOrInstallation() {
        System.setProperty("DLC", STAND_IN_DLC.getPath());
        // A version of "11" has no exact match, and an empty version follows; both still resolve
        // to the 11.7 installation under DLC.
        OECommonServicesPlugin.PROGRESS_VERSION = "11";
        assertEquals("11.7", CorePdtUtil.getDefaultProgressVersion());
        OECommonServicesPlugin.PROGRESS_VERSION = "";
        assertEquals("11.7", CorePdtUtil.getDefaultProgressVersion());

        // With DLC empty and no version set there is nothing to choose, so null; once ProVersion
        // is set the version comes from it alone, while the DLC stays null.
        System.setProperty("DLC", "");
        assertNull(CorePdtUtil.getDefaultProgressVersion());
        setProVersion();
        assertEquals("11.7", CorePdtUtil.getDefaultProgressVersion());
        assertNull(CorePdtUtil.getDefaultProgressDLC());
    }
}
