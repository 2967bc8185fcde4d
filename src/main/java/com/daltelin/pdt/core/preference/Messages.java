/*
 * Holds the labels for the parsing page; the static block fills each public String field from the
 * messages bundle entry whose key matches the field name.
 */
package com.daltelin.pdt.core.preference;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.daltelin.pdt.core.preference.messages";
    
    public static String INCLUDE_FILE_LABEL;
    public static String ADD_ONLY_ONCE;
    public static String CACHE_DATA;
    public static String TRIM_CONTENT;
    
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
