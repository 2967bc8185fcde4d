/*
 * Shows one checkbox bound to a boolean key in the plugin's preference store. init sets the key's
 * default to true, so a store with no saved value shows it checked. On OK the value is saved first
 * and then the plugin refreshes its menu visibility.
 */
package com.daltelin.pdt.core.preference;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ClassicSoftwareUpdatesPreferencePage extends FieldEditorPreferencePage
    implements
        IWorkbenchPreferencePage
{
    public static final String ENABLE_CLASSIC_SOFTWARE_UPDATES = "enable.classic.software.updates";

    public ClassicSoftwareUpdatesPreferencePage()
    {
        // GRID lays out each field editor's label and control in grid columns.
        super(FieldEditorPreferencePage.GRID);
        IPreferenceStore preferenceStore = com.daltelin.pdt.core.OECommonServicesPlugin.getDefault()
                .getPreferenceStore();
        setPreferenceStore(preferenceStore);
    }

    @Override
    protected void createFieldEditors()
    {
        BooleanFieldEditor enableClassicSWUpdates = new BooleanFieldEditor(ENABLE_CLASSIC_SOFTWARE_UPDATES,
                "Enable classic software updates (pre-eclipse 3.4)", getFieldEditorParent());
        this.addField(enableClassicSWUpdates);
    }

    @Override
    public void init(IWorkbench workbench)
    {
        //By default this is enabled
        OECommonServicesPlugin.getDefault().getPreferenceStore().setDefault(ENABLE_CLASSIC_SOFTWARE_UPDATES, true);
    }

    @Override
    public boolean performOk()
    {
        boolean result = super.performOk();
        // Runs after super.performOk has written the checkbox value, so the refresh sees the new
        // setting.
        OECommonServicesPlugin.updateClassicSoftwareUpdatesMenuVisibility();
        return result;
    }

}
