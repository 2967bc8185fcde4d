package com.daltelin.core.reflect;

import java.util.Map;

/** Hands the built r-code and library bytes of RCodeFiles to tests of other packages. */
public final class RCodeFilesAccess {

    public static byte[] shapeClass() {
        return RCodeReaderTest.shape(false).bytes();
    }

    public static byte[] library(Map<String, byte[]> members) {
        return RCodeFiles.library("UTF-8", members);
    }

    private RCodeFilesAccess() {
    }
}
