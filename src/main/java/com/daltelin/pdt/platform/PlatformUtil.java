package com.daltelin.pdt.platform;

/**
 * Operating system queries.
 */
public class PlatformUtil {

    /**
     * Returns true when running on Windows.
     */
    public static boolean isWindowsPlatform() {
        return System.getProperty("os.name", "").startsWith("Windows"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
