package com.daltelin.pdt.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The licence information of the products the licence check asks for (OpenEdge Architect 327, Progress
 * Developer Studio for OpenEdge 157), from the stand-in installation's licence manager, which licenses none.
 */
class OELicenseInfoTest {

    @AfterEach
    void reset() {
        OECommonServicesPlugin.PROGRESS_VERSION = "";
        System.clearProperty("DLC");
        System.clearProperty("Install.Dir");
    }

    @Test
    void noProductIsLicensed() {
        System.setProperty("DLC", CorePdtUtilTest.STAND_IN_DLC.getPath());
        CorePdtUtilTest.setProVersion();
        Proversion proversion = PlatformPlugin.getDefault().getPlatformSupport()
                .getProversion(CorePdtUtil.getDefaultProgressVersion());

        // Both product ids the licence check asks for are checked the same way.
        for (int product : new int[] { OELicenseInfo.OE_ARCHITECT_PRODUCT_ID, OELicenseInfo.PROGRESS_DEV_STUDIO_OE }) {
            OELicenseInfo info = new OELicenseInfo(proversion, product);
            // Constructing OELicenseInfo sets Install.Dir to the DLC; reset() clears it again.
            assertEquals(CorePdtUtilTest.STAND_IN_DLC.getPath(), System.getProperty("Install.Dir"));
            // No product is licensed: it is not installed, has no serial number, and checkR2R(1)
            // is false.
            assertFalse(info.checkInstalled());
            assertNull(info.getSerialNumber());
            assertFalse(info.checkR2R(1));
            // the licence manager itself was found and answers: the product's licence is expired
            assertTrue(info.checkExpiration());
        }
    }
}
