package com.daltelin.pdt.core;

/**
 * A simple constants for global log settings
 */
public final class OECommonLogPref {
    /**
     * Written only by the plugin's log option loading. It is true only when the log level reaches
     * DEBUG (4).
     */
    public static boolean LOG_PREF = false;

    private OECommonLogPref() {

    }
}
