/*
 * Stand-in for the OpenEdge licence manager class com.galletro.common.licensemgr.LicenseMgr,
 * which OELicenseInfo loads by reflection from the installation's class path (DLC/java).
 * It stands for a licence server that grants nothing: no product is licensed, whatever
 * file, key or setting exists.
 */
package com.galletro.common.licensemgr;

import java.io.File;

/**
 * The licence manager of the installation named by the system property Install.Dir.
 */
public class LicenseMgr {

    private final File installDir;

    public LicenseMgr() {
        String dir = System.getProperty("Install.Dir");
        if (dir == null || !new File(dir).isDirectory())
            throw new IllegalStateException("No OpenEdge installation: Install.Dir is " + dir);
        installDir = new File(dir);
    }

    File getInstallDir() {
        return installDir;
    }

    /**
     * @return true if the product's licence has expired; a product without licence has
     */
    public boolean checkExpiration(int productId) {
        return !isLicensed(productId);
    }

    boolean isLicensed(int productId) {
        return false;
    }
}
