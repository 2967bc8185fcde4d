/*
 * Stand-in for the OpenEdge licence manager class com.galletro.common.licensemgr.ProductInfo:
 * the licence of one product. It can only be had for a licensed product, and the stand-in
 * licence manager licenses none, so construction always fails.
 */
package com.galletro.common.licensemgr;

/**
 * The licence of one product of an installation.
 */
public class ProductInfo {

    public ProductInfo(Integer productId, LicenseMgr licenseMgr) {
        if (licenseMgr == null || !licenseMgr.isLicensed(productId))
            throw new IllegalStateException("Product " + productId + " is not licensed for the installation in "
                    + (licenseMgr == null ? null : licenseMgr.getInstallDir()));
    }
}
