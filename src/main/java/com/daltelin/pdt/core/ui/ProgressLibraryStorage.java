/*
 * Exposes one library entry's byte range as a read-only Eclipse storage. getContents opens the
 * entry's library file, maps the range starting at the entry offset for the entry length, copies
 * it into a byte array and returns a stream over that copy. Because the caller reads from the
 * copy, the file can be closed before the stream is returned. Path and name come straight from the
 * entry.
 */
package com.daltelin.pdt.core.ui;

import com.daltelin.core.reflect.LibraryEntry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class ProgressLibraryStorage implements IStorage {
 
  private LibraryEntry entry;

  public ProgressLibraryStorage( LibraryEntry entry ) {
    this.entry = entry;
  }

  /**
   * Returns the contents as an input stream.
   */
  public InputStream getContents() throws CoreException {
    File libraryFile = entry.getLibrary().getFile();
    long offset = entry.getOffset();
    long length = entry.getLength();
    RandomAccessFile rf = null;
    try {
      rf = new RandomAccessFile( libraryFile, "r" );
      FileChannel fc = rf.getChannel();
      // The mapping covers exactly the entry's slice: offset 4096 with length 1200 maps bytes 4096
      // through 5295 of the library file.
      MappedByteBuffer mbb = fc.map( FileChannel.MapMode.READ_ONLY, offset, length );
      // The array is sized from the entry length, so one get call copies the whole mapped region.
      byte[] bb = new byte[(int) entry.getLength()];
      mbb.get( bb );
      return new ByteArrayInputStream( bb );
    } catch (IOException e) {
      e.printStackTrace();
      // Any IO failure is reported as an ERROR status with code 1 and the exception as its cause.
      throw new CoreException( new Status( IStatus.ERROR, "com.daltelin.pdt.core", 1, null, e ) );
    } finally {
      // The file is closed on both the success and failure paths.
      if (rf!=null)
        try {
          rf.close();
        } catch (IOException e) {
          // eat it
        }
    }
  }

  /**
   * Returns the full path to this storage.
   */
  public IPath getFullPath() {
    return entry.getPath();
  }

  /**
   * Returns the name of this storage.
   */
  public String getName() {
    return entry.getName();
  }

  /**
   * Returns whether this storage is read-only.
   */
  public boolean isReadOnly() {
    return true;
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
   */
  public Object getAdapter( Class adapter ) {
    return Platform.getAdapterManager().getAdapter( this, adapter );
  }

}
