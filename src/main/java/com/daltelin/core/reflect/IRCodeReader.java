/*
 * Declares a reader over a binary source with raw byte reads, short, int and long reads, an offset
 * read and a string read. It also declares getting and setting the position as an overloaded pair.
 * Every read and position method reports failure as RCodeReadException.
 */
package com.daltelin.core.reflect;

import org.eclipse.ui.services.IDisposable;

public interface IRCodeReader extends IDisposable
{
  // read primitives //
  public int read(byte[] b) throws RCodeReadException;
  public int read() throws RCodeReadException;
  public int read(byte[] b, int off, int len) throws RCodeReadException;
   
  public short readShort() throws RCodeReadException;
  public int readInt() throws RCodeReadException;
  public long readLong() throws RCodeReadException;
  public int readOffset() throws RCodeReadException;
  
  public String readString() throws RCodeReadException;

   // position management //
  public void position(long newPosition) throws RCodeReadException;
  public long position() throws RCodeReadException;

  public void dispose();
  
}
