/*
 * Opens a file given by its file-system path in a workbench editor, always on the SWT UI thread,
 * either queued or waiting for completion. Both public entry points hand the path to openEditor.
 * openEditor first rejects extensions through isSupportedExtension, then picks the registry's
 * default editor for the name. It then builds an editor input for a workspace file or an existing
 * external file and opens it on the plugin's active page. The constructor's supported list and the
 * exclusion list from setFilterExtensions are both comma-separated strings.
 */
package com.daltelin.pdt.core.shell;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ui.ExternalFileEditorInput;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class ShellFileAssociation {

    public static final String OEIDE_FILE = "oeide.file";

    public static final String DEFAULT_TEXT_EDITOR = "org.eclipse.ui.DefaultTextEditor";

    private String fSupportedExtensions = null;
    private String fFilterExtensions = null;

    public ShellFileAssociation() {
        fSupportedExtensions = null;
    }

    public ShellFileAssociation(String supportedExtensions) {
        fSupportedExtensions = supportedExtensions;
    }

    /**
     * Returns at once; the editor opens later on the UI thread, and null names are ignored.
     */
    public void openFileInEditor(final String fileName) {
        if (fileName == null) {
			return;
		}
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                openEditor(fileName);
            }
        });
    }

    /**
     * Blocks the caller until the UI thread has tried to open the editor.
     */
    public void openFileInEditorSync(final String fileName) {
        if (fileName == null) {
			return;
		}
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                openEditor(fileName);
            }
        });
    }

    private String[] getSupportedExtensions() {
        String[] result;
        if (fSupportedExtensions == null) {
			result = new String[0];
		} else {
			result = fSupportedExtensions.split(",");
		}
        return result;
    }
    private String[] getFilterExtensions() {
        String[] result;
        if (fFilterExtensions == null) {
			result = new String[0];
		} else {
			result = fFilterExtensions.split(",");
		}
        return result;
    }

    /**
     * Exclusions are checked before the supported list, and entries are compared exactly and
     * without trimming. Example: supported "p,w" accepts "p" but rejects "P" and a name without
     * extension (null); "p, w" would hold " w", which never matches "w". With no supported list,
     * everything not excluded passes, including null.
     */
    private boolean isSupportedExtension(String ext) {
		if (fFilterExtensions != null) {
			String[] extensions = getFilterExtensions();
	        for (int i = 0; i < extensions.length; i++) {
	            if (ext != null && ext.equals(extensions[i])) {
					return false;
				}
	        }
		}
        if (fSupportedExtensions == null) {
            // no filter, accept everything
            return true;
        }
        if (ext != null) {
            String[] extensions = getSupportedExtensions();
            for (int i = 0; i < extensions.length; i++) {
                if (ext.equals(extensions[i])) {
					return true;
				}
            }
            return false;
        }
        return false;
    }

    private void openEditor(String fileName) {
        final IPath path = new Path(fileName);
        if (!isSupportedExtension(path.getFileExtension())) {
            // extension not supported 
            return;
        }

        String editorId = null;

        if (fileName != null) {
            // Falls back to the default text editor when no editor is registered for the name.
            IEditorDescriptor editord = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(fileName);
            if (editord == null) {
				editorId = DEFAULT_TEXT_EDITOR;
			} else {
				editorId = editord.getId();
			}
        }

        IEditorInput input = getEditorInputFromPath(path);
		
        if (input != null) {
            try {
				IWorkbenchPage wbPage = OECommonServicesPlugin.getActivePage();
				if (wbPage != null) {
					wbPage.openEditor(input, editorId);
				} else {
					OECommonServicesPlugin.log(null, "com.daltelin.pdt.core", "No active page is available");
				}
            } catch (PartInitException e) {
            	e.printStackTrace();
            }
        }

    }

    /**
     * A workspace resource at that location is preferred, and the first of several matches is
     * used. Otherwise an existing file outside the workspace is wrapped; a missing file yields
     * null, and then nothing is opened.
     */
    private IEditorInput getEditorInputFromPath(IPath path) {

	IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(path);
	if (files.length > 0)
	    return new FileEditorInput(files[0]);
	
	File javaFile = new File(path.toOSString());
	if (javaFile.exists())
	    return new ExternalFileEditorInput(javaFile);
	
	return null;
    }	
	
    
    
    public void setFilterExtensions(String extensions) {
    	fFilterExtensions = extensions;
	}
}
