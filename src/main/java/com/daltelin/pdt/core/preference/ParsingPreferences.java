/*
 * Shows three checkboxes for parsing options, stored through CorePreferences under the P_AST_*
 * keys as "true" or "false" strings. The third depends on the second: it is enabled only while the
 * second is checked, and unchecking the second also clears it. Values are loaded when the page is
 * built, reset from the defaults bundle on Defaults, and written to the store only in performOk.
 */
package com.daltelin.pdt.core.preference;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ParsingPreferences extends PreferencePage implements IWorkbenchPreferencePage  
{

	private Button astOpt;
	private Button astInc;
	private Button astSkp;
	

	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,"com.daltelin.pdt.core.ParsingPreferences");
		
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Group g1 = new Group(comp, SWT.NONE);
		g1.setText(Messages.INCLUDE_FILE_LABEL);		
		
		g1.setLayout(new GridLayout(1, false));
		g1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite comp1 = new Composite(g1, SWT.NONE);
		comp1.setLayout(new GridLayout(1 , false));
		comp1.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		astOpt = new Button(comp1, SWT.CHECK);		
		astOpt.setText(Messages.ADD_ONLY_ONCE);
		
		astInc = new Button(comp1, SWT.CHECK);		
		astInc.setText(Messages.CACHE_DATA);
		
		// The listener refers to astSkp before it is created below; it runs only on user clicks
		// after createContents has finished, by which time astSkp is set.
		astInc.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				astSkp.setEnabled(astInc.getSelection());
				if(!astInc.getSelection()) {
					astSkp.setSelection(false);
				}
			}
		});
		
		astSkp = new Button(comp1, SWT.CHECK);		
		astSkp.setText(Messages.TRIM_CONTENT);		
		GridData gd = new GridData();
		// The 20-pixel indent places the dependent checkbox visually under astInc.
		gd.horizontalIndent = 20;
		astSkp.setLayoutData(gd);
		
		
		// Boolean.parseBoolean gives false for anything other than "true" in any case, including
		// the "!key!" marker getDefault returns for a missing key.
		astOpt.setSelection(Boolean.parseBoolean(CorePreferences.getPreference(CorePreferences.P_AST_OPT)));
		astInc.setSelection(Boolean.parseBoolean(CorePreferences.getPreference(CorePreferences.P_AST_INC)));
		astSkp.setSelection(Boolean.parseBoolean(CorePreferences.getPreference(CorePreferences.P_AST_SKP)));
		
		// Needed because setSelection does not fire the selection listener, so the enabled state
		// must be synced by hand after loading.
		enableSkp();
 		
		return comp;
	}
	
	
	private void enableSkp() {
		astSkp.setEnabled(astInc.getSelection());
	}

	/**
	 * The base performApply calls performOk, so Apply saves the three values too.
	 */
	protected void performApply() {
		super.performApply();
	}
	
	
	/**
	 * Only the widgets change here; the store keeps its old values until performOk.
	 */
	protected void performDefaults() {
		// Restore default settings
		astOpt.setSelection(Boolean.parseBoolean(CorePreferences.getDefault(CorePreferences.P_AST_OPT)));
		astInc.setSelection(Boolean.parseBoolean(CorePreferences.getDefault(CorePreferences.P_AST_INC)));
		astSkp.setSelection(Boolean.parseBoolean(CorePreferences.getDefault(CorePreferences.P_AST_SKP)));
		
		enableSkp();
		
		
		super.performDefaults();
	}

	/**
	 * Each checkbox is written as String.valueOf, giving exactly "true" or "false".
	 */
	public boolean performOk() {
		CorePreferences.setPreference(CorePreferences.P_AST_OPT, 
			String.valueOf(astOpt.getSelection()));
	
		CorePreferences.setPreference(CorePreferences.P_AST_INC, 
			String.valueOf(astInc.getSelection()));
		
		CorePreferences.setPreference(CorePreferences.P_AST_SKP, 
			String.valueOf(astSkp.getSelection()));
			
		return super.performOk();
		
	}

	public void init(IWorkbench workbench) {
		// Gives the page the plugin's preference store; the option values themselves are read and
		// written through CorePreferences.
		setPreferenceStore(OECommonServicesPlugin.getDefault().getPreferenceStore());
	}
}
