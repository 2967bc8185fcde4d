/*
 * Builds a page of grouped links, each opening a preference dialog on another page by its id. A
 * link is added only when its plugin bundle is installed, so a group whose plugins are all absent
 * shows only its title. The page holds no values of its own.
 */
package com.daltelin.pdt.core.preference;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.osgi.framework.Bundle;

/**
 * Main preference page for the OpenEdge menu
 */
public class MainPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {

		// Ties the page to a help context id so the workbench help system can show matching help
		// for it.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.core.MainPreferences");

		// Outer composite fills the available space and stacks the groups vertically in a
		// one-column grid.
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		Group g = new Group(comp, SWT.NONE);
		g.setLayout(new GridLayout());
		g.setLayoutData(new GridData(GridData.FILL_BOTH));
		g.setText("Common Tasks");

		// All four common-task links depend on the same text plugin, so without it this group is
		// empty.
		addPreferenceLink("com.daltelin.pdt.text", "com.daltelin.pdt.text.preferences.StartupPreferences", "<A>Configure OpenEdge Project Startup Parameters</A>", g);
		addPreferenceLink("com.daltelin.pdt.text", "com.daltelin.pdt.text.preferences.DatabaseConnections", "<A>Configure OpenEdge Database Connections</A>", g);
		addPreferenceLink("com.daltelin.pdt.text", "com.daltelin.pdt.text.preferences.AssistancePreferences", "<A>Configure OpenEdge Editor Assistance</A>", g);
		addPreferenceLink("com.daltelin.pdt.text", "com.daltelin.pdt.text.preferences.SharedAVMPreferences", "<A>Configure Shared AVM Preferences</A>", g);
		
		// Reusing g is fine because each Group is already parented to comp; the variable only
		// points at the group being filled.
		g = new Group(comp, SWT.NONE);
		g.setLayout(new GridLayout());
		g.setLayoutData(new GridData(GridData.FILL_BOTH));
		g.setText("Tools for Business Logic");

		// The only link in this group; without the t4bl bundle the group has no links.
		addPreferenceLink("com.daltelin.pdt.t4bl", "com.daltelin.pdt.t4bl.preferences", "<A>Configure Tools for Business Logic Preferences</A>", g);

		g = new Group(comp, SWT.NONE);
		g.setLayout(new GridLayout());
		g.setLayoutData(new GridData(GridData.FILL_BOTH));
		g.setText("View Options");

		addPreferenceLink("com.daltelin.pdt.text", "com.daltelin.pdt.text.preferences.ViewPreferences", "<A>Configure OpenEdge View Preferences</A>", g);
		
		return parent;
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// No Defaults or Apply buttons, since there is nothing on this page to reset or apply.
		noDefaultAndApplyButton();
	}
	
	/**
	 * Add link to specific preference page - only add if the plugin is installed
	 */
	private void addPreferenceLink(String pluginId, final String preferenceId, String description, Composite parent) 
	{	
		// Platform.getBundle returns null when no bundle with that id is installed, which is the
		// test for hiding the link.
		Bundle b = Platform.getBundle(pluginId);

		if( b != null ) 
		{
			Link l = new Link(parent, SWT.NONE);
			l.setText(description);
			// preferenceId is final so the anonymous listener can capture it for use at click
			// time.
			l.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Opens a new preference dialog on the target page, with no page filter and no
					// data passed.
					PreferencesUtil.createPreferenceDialogOn(getShell(), preferenceId, null, null);
				}
			});
		}
	}
	
}
