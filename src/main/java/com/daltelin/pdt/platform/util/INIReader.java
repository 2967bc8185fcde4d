package com.daltelin.pdt.platform.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an INI file: <code>[section]</code> headers, <code>key=value</code> lines and
 * <code>;</code> or <code>#</code> comment lines. Section and key names are not case sensitive.
 */
public class INIReader {

    private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

    public INIReader() {
    }

    /**
     * Reads the sections and their entries from the stream.
     */
    public void load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1")); //$NON-NLS-1$
        Map<String, String> section = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            if (line.startsWith("[") && line.endsWith("]")) { //$NON-NLS-1$ //$NON-NLS-2$
                String name = line.substring(1, line.length() - 1).trim().toLowerCase();
                section = sections.get(name);
                if (section == null) {
                    section = new HashMap<String, String>();
                    sections.put(name, section);
                }
            } else if (section != null) {
                int eq = line.indexOf('=');
                if (eq > 0)
                    section.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
            }
        }
    }

    /**
     * Returns the value of the key in the section, or null if absent.
     */
    public String getProperty(String section, String key) {
        Map<String, String> entries = sections.get(section.toLowerCase());
        return entries == null || key == null ? null : entries.get(key.toLowerCase());
    }
}
