package com.daltelin.pdt.core.ui;

import com.daltelin.core.reflect.LibraryEntry;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.editors.text.ILocationProvider;

/**
 * An editor input implementation for files that don't exist in the workspace.
 */
public class ProgressLibraryEditorInput implements IAdaptable, IStorageEditorInput, ILocationProvider {

  //  LibraryEntry that holds data
  private LibraryEntry entry;
    
  /**
   * Creates an editor input.
   */
  public ProgressLibraryEditorInput( LibraryEntry le ) {
    // The entry is the only state; every getter reads through it, so it must not be null.
    entry = le;
  }

  /**
   * Returns the location of this document. 
   */
  public IPath getPath() {
    return entry.getPath();
  }

  /**
   * Returns <code>false</code>
   * 
   * @see org.eclipse.ui.IEditorInput#exists()
   */
  public boolean exists() {
    // Always false, because the entry is not a workspace file and cannot be re-opened from disk by
    // the workbench.
    return false;
  }

  /**
   * Returns an image descriptor for the image file associated with this input.
   * 
   * @return the image descriptor
   * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
   */
  public ImageDescriptor getImageDescriptor() {
    return ImageDescriptor.getMissingImageDescriptor();
  }

  /**
   * Returns the name of this input for display purposes.
   * 
   * @return the name
   * @see org.eclipse.ui.IEditorInput#getName()
   */
  public String getName() {
    // The tab title is the last path segment, while the tooltip shows the entry name.
    return getPath().lastSegment();
  }

  /**
   * Returns <code>null</code> since this type of editor input is not persistable across workbench sessions.
   * 
   * @return <code>null</code>
   * @see org.eclipse.ui.IEditorInput#getPersistable()
   */
  public IPersistableElement getPersistable() {
    return null;
  }

  /**
   * Returns the string to be shown as the tool tip for this input. 
   */
  public String getToolTipText() {
    return entry.getName();
  }

  /**
   * Returns the adapter for the specified class.
   * 
   * @param adapterClass -
   *          the adapter class to look up
   * @return the adapter object for the given class or <code>null</code>.
   * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
   */
  public Object getAdapter( Class adapterClass ) {
    // Returning null for IResource and IPathEditorInput keeps editors from treating this input as
    // a workspace file or a plain file-system path.
    if (adapterClass == IResource.class ) {
      return null;
    } else if (adapterClass == IPathEditorInput.class ) {
      return null;
    } else if (adapterClass == ILocationProvider.class ) {
      // The text editor finds the path through ILocationProvider, so this input answers for
      // itself.
      return this;
    }
    // Any other adapter is looked up for the entry, not for this input.
    return Platform.getAdapterManager().getAdapter( entry, adapterClass );
  }

  /*
   * @see org.eclipse.ui.editors.text.ILocationProvider#getPath(java.lang.Object)
   */
  public IPath getPath( Object element ) {
    // The element must be a ProgressLibraryEditorInput, or this cast throws ClassCastException.
    ProgressLibraryEditorInput input = (ProgressLibraryEditorInput) element;
    return input.getPath();
  }

  /**
   * @see org.eclipse.ui.IStorageEditorInput#getStorage()
   */
  public IStorage getStorage() throws CoreException {
    // A new storage is made on each call; nothing is read until getContents is called.
    return new ProgressLibraryStorage( entry );
  }

}
