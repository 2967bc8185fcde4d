package com.daltelin.pdt.core;

import com.daltelin.pdt.core.shell.ShellFileAssociation;

import org.eclipse.ui.IStartup;

/**
 * Performs early initialisation of the PDT plugin.
 * <p>
 * Opens the file named by the "oeide.file" system property in an editor, if set.
 */
public class EarlyStartup implements IStartup {

	/**
	 * Runs once after the workbench starts. It does nothing unless the oeide.file system property
	 * is set.
	 */
	@Override
	public void earlyStartup() {
		String file = System.getProperty("oeide.file");
		if (file != null) {
			ShellFileAssociation fileAssociation = new ShellFileAssociation();
			fileAssociation.openFileInEditor(file);
		}
	}

}
