package com.daltelin.pdt.core.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.EclipsePlatform;
import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The plug-in's preferences over the defaults of defaults.properties, and its preference pages in a shell,
 * bound to the plug-in's preference store.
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
        assertFalse(CorePreferences.isTrue(CorePreferences.P_AST_OPT));

        CorePreferences.setPreference(CorePreferences.P_AST_OPT, "true");
        assertTrue(CorePreferences.isTrue(CorePreferences.P_AST_OPT));
        assertEquals("true", store.getString(CorePreferences.P_AST_OPT));
        assertEquals("false", CorePreferences.getDefault(CorePreferences.P_AST_OPT));

        CorePreferences.setPreference(CorePreferences.P_AST_OPT, "false");
        assertTrue(store.isDefault(CorePreferences.P_AST_OPT));
        assertEquals("!noSuchPreference!", CorePreferences.getPreference("noSuchPreference"));
    }

    @Test
    void preferencePagesInAShell() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ClassicSoftwareUpdatesPreferencePage classic = new ClassicSoftwareUpdatesPreferencePage();
            classic.init(null);
            classic.createControl(shell);
            Button enable = buttons(classic.getControl(), SWT.CHECK).get(0);
            assertTrue(enable.getSelection());
            enable.setSelection(false);
            enable.notifyListeners(SWT.Selection, null);
            assertTrue(classic.performOk());
            assertFalse(OECommonServicesPlugin.getDefault().getPreferenceStore()
                    .getBoolean(ClassicSoftwareUpdatesPreferencePage.ENABLE_CLASSIC_SOFTWARE_UPDATES));

            EmptyPreferencePage empty = new EmptyPreferencePage();
            empty.init(null);
            empty.createControl(shell);
            assertTrue(buttons(empty.getControl(), SWT.PUSH).isEmpty());
        } finally {
            shell.dispose();
        }
    }

    private static List<Button> buttons(Control control, int style) {
        List<Button> found = new ArrayList<Button>();
        if (control instanceof Button && (control.getStyle() & style) != 0)
            found.add((Button) control);
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                found.addAll(buttons(child, style));
        return found;
    }
}
