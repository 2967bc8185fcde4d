package com.daltelin.pdt.core.ui;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * An editor input for a file of the local file system that is not in the workspace.
 */
public class ExternalFileEditorInput extends FileStoreEditorInput {

  public ExternalFileEditorInput(File file) {
    super(EFS.getLocalFileSystem().fromLocalFile(file));
  }
}
