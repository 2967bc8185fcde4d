/*
 * Checks CorePreferences against the plug-in preference store obtained from EclipsePlatform.
 * Defaults come from the store's default layer, setPreference writes into the store, and
 * getPreference on an unknown key yields a marked string. P_AST_OPT is changed and then set back
 * to false, so the stored value ends as it began.
 */
package com.daltelin.pdt.core.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.EclipsePlatform;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The plug-in's preferences over the defaults of defaults.properties, in the plug-in's preference store.
 */
@Tag("platform")
class CorePreferencesTest {

    private static IPreferenceStore store;

    @BeforeAll
    static void plugin() throws Exception {
        store = EclipsePlatform.plugin().getPreferenceStore();
    }

    @Test
    void preferencesOverTheirDefaults() {
        assertEquals("true", store.getDefaultString(CorePreferences.P_CONSOLE_COMPILE));
        // P_AST_OPT starts at its default of false, so any earlier run must not have left it set.
        assertFalse(CorePreferences.isTrue(CorePreferences.P_AST_OPT));

        CorePreferences.setPreference(CorePreferences.P_AST_OPT, "true");
        assertTrue(CorePreferences.isTrue(CorePreferences.P_AST_OPT));
        assertEquals("true", store.getString(CorePreferences.P_AST_OPT));
        assertEquals("false", CorePreferences.getDefault(CorePreferences.P_AST_OPT));

        CorePreferences.setPreference(CorePreferences.P_AST_OPT, "false");
        // Storing the default value again makes the store report the key as being at its default.
        assertTrue(store.isDefault(CorePreferences.P_AST_OPT));
        // An unknown name comes back wrapped in exclamation marks rather than as an empty string.
        assertEquals("!noSuchPreference!", CorePreferences.getPreference("noSuchPreference"));
    }
}
