/*
 * Builds preference pages in a temporary shell on the workbench display thread and drives them the
 * way a user would. controls finds widgets by type and style across the control tree, and click
 * sets a button and fires its selection listeners. performOk then commits the values, and
 * performDefaults resets the controls. The parsing page is checked against CorePreferences. The
 * classic updates page is checked against both its store key and the workbench activity it
 * switches on and off. All three pages in the second test share one shell, disposed in finally.
 */
package com.daltelin.pdt.core.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.EclipseWorkbench;
import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The plug-in's preference pages in a shell of the running workbench, their controls bound to the plug-in's
 * preferences.
 */
@Tag("platform")
class PreferencePagesTest {

    @Test
    void parsingPreferences() throws Exception {
        // SWT widgets may only be created and touched on the display thread, so the whole test
        // body runs inside syncExec.
        EclipseWorkbench.syncExec(() -> {
            Shell shell = new Shell(EclipseWorkbench.display());
            try {
                ParsingPreferences page = new ParsingPreferences();
                page.init(PlatformUI.getWorkbench());
                page.createControl(shell);
                List<Button> checks = controls(page.getControl(), Button.class, SWT.CHECK);
                // The first three check boxes in tree order are taken to be the three options the
                // variable names stand for, so a change in the page's layout order would mix them
                // up.
                Button astOpt = checks.get(0), astInc = checks.get(1), astSkp = checks.get(2);
                assertFalse(astOpt.getSelection() || astInc.getSelection() || astSkp.getSelection());
                // The third box starts disabled. Checking the first two enables it, and clearing
                // the second both unchecks and disables it again.
                assertFalse(astSkp.getEnabled());

                click(astOpt, true);
                click(astInc, true);
                assertTrue(astSkp.getEnabled());
                click(astSkp, true);
                // performOk writes the selections to the preferences; a true result means the page
                // accepted them.
                assertTrue(page.performOk());
                assertTrue(CorePreferences.isTrue(CorePreferences.P_AST_OPT));
                assertTrue(CorePreferences.isTrue(CorePreferences.P_AST_SKP));

                click(astInc, false);
                assertFalse(astSkp.getSelection() || astSkp.getEnabled());
                // performDefaults resets the boxes, and the following performOk stores those
                // defaults, so P_AST_OPT ends false again.
                page.performDefaults();
                assertFalse(astOpt.getSelection());
                assertTrue(page.performOk());
                assertFalse(CorePreferences.isTrue(CorePreferences.P_AST_OPT));
            } finally {
                shell.dispose();
            }
        });
    }

    @Test
    void mainClassicUpdatesAndEmptyPages() throws Exception {
        EclipseWorkbench.syncExec(() -> {
            IWorkbench workbench = PlatformUI.getWorkbench();
            Shell shell = new Shell(EclipseWorkbench.display());
            try {
                MainPreferencePage main = new MainPreferencePage();
                main.init(workbench);
                main.createControl(shell);
                List<String> groups = new ArrayList<String>();
                for (Group g : controls(main.getControl(), Group.class, SWT.NONE))
                    groups.add(g.getText());
                // Group titles are collected in tree order, so this also fixes their on-page
                // order.
                assertEquals(List.of("Common Tasks", "Tools for Business Logic", "View Options"), groups);
                // links only to the pages of installed plug-ins: none here
                assertTrue(controls(main.getControl(), Link.class, SWT.NONE).isEmpty());
                // The page shows no push buttons in this setup either.
                assertTrue(controls(main.getControl(), Button.class, SWT.PUSH).isEmpty());

                ClassicSoftwareUpdatesPreferencePage classic = new ClassicSoftwareUpdatesPreferencePage();
                classic.init(workbench);
                classic.createControl(shell);
                // The page's first check box starts selected, and committing it in that state
                // turns the activity on.
                Button enable = controls(classic.getControl(), Button.class, SWT.CHECK).get(0);
                assertTrue(enable.getSelection());
                assertTrue(classic.performOk());
                assertTrue(classicUpdatesActivityEnabled(workbench));
                // Unchecking the box and committing clears both the store key and the workbench
                // activity.
                click(enable, false);
                assertTrue(classic.performOk());
                assertFalse(OECommonServicesPlugin.getDefault().getPreferenceStore()
                        .getBoolean(ClassicSoftwareUpdatesPreferencePage.ENABLE_CLASSIC_SOFTWARE_UPDATES));
                assertFalse(classicUpdatesActivityEnabled(workbench));

                EmptyPreferencePage empty = new EmptyPreferencePage();
                empty.init(workbench);
                empty.createControl(shell);
                assertTrue(controls(empty.getControl(), Button.class, SWT.PUSH).isEmpty());
            } finally {
                shell.dispose();
            }
        });
    }

    /**
     * True when the workbench activity manager lists the classic software updates activity among
     * its enabled ids.
     */
    private static boolean classicUpdatesActivityEnabled(IWorkbench workbench) {
        return workbench.getActivitySupport().getActivityManager().getEnabledActivityIds()
                .contains(OECommonServicesPlugin.CLASSIC_SOFTWARE_UPDATES_ENABLEMENT_ACTIVITY);
    }

    private static void click(Button button, boolean selected) {
        button.setSelection(selected);
        // setSelection alone raises no event, so the listeners are notified by hand; with a null
        // event SWT builds a new one.
        button.notifyListeners(SWT.Selection, null);
    }

    private static <T extends Control> List<T> controls(Control control, Class<T> type, int style) {
        List<T> found = new ArrayList<T>();
        // A control is kept only if its style has every bit of the requested style. SWT.NONE is 0,
        // so it matches any control of the type. The tree is searched parent first and then
        // children in order, so results come in tree order.
        if (type.isInstance(control) && (control.getStyle() & style) == style)
            found.add(type.cast(control));
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                found.addAll(controls(child, type, style));
        return found;
    }
}
