/*
 * Reads a compiled code file through read-only memory-mapped windows of its channel and exposes
 * byte, little-endian integer and zero-terminated string reads over them. Windows are either a
 * fixed number of bytes or, with BUFFER_WHOLE_FILE, one mapping of the whole file. position(long)
 * and newBuffer() decide which window is current. The field realPosition always holds the file
 * offset just past the end of that window. Every read goes through read(), which maps the next
 * window when the current one is used up. All public reads and seeks are synchronized on the
 * instance because they share the buffer and realPosition.
 */
package com.daltelin.core.reflect;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A version of RCodeReader that uses NIO MappedByteBuffer as the source.
 */
public final class MappedRCodeReader implements IRCodeReader {

  private static final int DEFAULT_BUFFER_SIZE = 2048;

  /**
   * Buffer size used to force the whole file to be mapped to a buffer.
   */
  public static final int BUFFER_WHOLE_FILE = -1;
  
  private ByteBuffer buffer;
  private final FileChannel channel;
  private final int bufferSize;
  /**
   * File offset just past the end of the mapped window; position() subtracts the window's capacity
   * from it to find where the window starts.
   */
  private long realPosition = -1;

  public MappedRCodeReader(RandomAccessFile rfile)
      throws RCodeReadException {
    this(rfile, DEFAULT_BUFFER_SIZE);
  }
  
  public MappedRCodeReader(RandomAccessFile rfile, int bufferSize)
      throws RCodeReadException {

    if (rfile == null) {
      throw new RCodeReadException(new IllegalArgumentException(
          "Input file must not be null"));
    }

    if (bufferSize == 0) {
      throw new RCodeReadException(new IllegalArgumentException(
          "Buffer size must be larger than 0 or equal to -1"));
    }

    this.channel = rfile.getChannel();
    this.bufferSize = bufferSize;

    try {
      // Starts the first window at the channel's current offset, so reading continues from
      // wherever the RandomAccessFile was positioned.
      position(channel.position());
    }
    catch (IOException e) {
      throw new RCodeReadException(e);
    }
  }

  public synchronized long position() throws RCodeReadException {
    // Example: a window mapped at 2048 with 2048 bytes has realPosition 4096; with buffer position
    // 10 this returns 4096 - 2048 + 10 = 2058.
    return realPosition - buffer.capacity() + buffer.position();
  }

  private void newBuffer() throws RCodeReadException {
    try {
      channel.position(realPosition);

      // The window is cut short at end of file and never negative. Example: size 5000, bufferSize
      // 2048 and realPosition 4096 give a 904-byte window.
      long readSize = Math.max(Math.min(bufferSize, channel.size()
          - realPosition), 0);

      buffer = channel.map(FileChannel.MapMode.READ_ONLY, realPosition, readSize);
      // Mapping does not move the channel, so this advances realPosition by exactly readSize, to
      // 5000 in the example above.
      realPosition = channel.position() + readSize;
    }
    catch (IOException e) {
      throw new RCodeReadException(e);
    }
  }

  public synchronized int read() throws RCodeReadException {
    if (buffer == null) {
      newBuffer();
    }

    // A zero-capacity window only arises when no bytes remain, so it means end of data.
    if (buffer.capacity() == 0) {
      return -1;
    }

    if (buffer.position() >= buffer.capacity()) {
      // In whole-file mode nothing lies past the single mapping, so an exhausted buffer is end of
      // file.
      if (bufferSize == BUFFER_WHOLE_FILE) {
        return -1;
      }
      newBuffer();
      if (buffer.capacity() == 0) {
        return -1;
      }
    }
    // Masking returns 0 to 255, which keeps -1 free as the end marker.
    return buffer.get() & 0xff;
  }

  public int read(byte b[]) throws RCodeReadException {
    return read(b, 0, b.length);
  }

  public synchronized int read(byte b[], int off, int len)
      throws RCodeReadException {
    for (int i = 0; i < len; i++) {
      int c = read();
      if (c == -1) {
        // Returns the number of bytes copied before the data ran out, which is 0 at end of file.
        return i;
      }
      b[off + i] = (byte) c;
    }
    return len;
  }

  public synchronized long readLong() throws RCodeReadException {
    // Little-endian: Java evaluates the operands left to right, so the first byte read is the
    // least significant. The bytes 01 00 00 00 00 00 00 00 give 1.
    return ((read() & 0xffL))
        + ((read() & 0xffL) << 8)
        + ((read() & 0xffL) << 16)
        + ((read() & 0xffL) << 24)
        + ((read() & 0xffL) << 32)
        + ((read() & 0xffL) << 40)
        + ((read() & 0xffL) << 48)
        + ((read() & 0xffL) << 56);
  }

  public synchronized int readInt() throws RCodeReadException {
    // Example: the bytes 01 02 00 00 give 0x0201 = 513.
    return ((read() & 0xff)) + ((read() & 0xff) << 8) + ((read() & 0xff) << 16)
        + ((read() & 0xff) << 24);
  }
  
  public int readOffset() throws RCodeReadException {
    return readInt();
  }

  public synchronized short readShort() throws RCodeReadException {
    // The cast gives the sign back, so the bytes FF FF give -1.
    return (short) ((read() & 0xff) + ((read() & 0xff) << 8));
  }

  public synchronized String readString() throws RCodeReadException {

    try {
      byte[] b = new byte[1];

      byte[] bb = new byte[0];
      byte[] bc = null;
      do {
        // A read of 0 bytes at end of data is taken as the terminator, so the loop always stops.
        if (read(b) == 0)
          b[0] = 0;
        bc = bb;
        bb = new byte[bc.length + 1];
        System.arraycopy(bc, 0, bb, 0, bc.length);
        // The array grows by one byte per pass and keeps the trailing zero; RCodeUtils.getString
        // then decodes it through a reader using the platform default charset.
        System.arraycopy(b, 0, bb, (bb.length - 1), b.length);
      } while (b[0] != 0);

      InputStreamReader r = null;
      try {
        r = new InputStreamReader(new ByteArrayInputStream(bb));
        return RCodeUtils.getString(r);
      }
      finally {
        if (r != null) r.close();
      }
    }
    catch (IOException e) {
      // A decoding or close failure is reported as null, not as an exception.
      return null;
    }
  }

  public synchronized void position(long seekPosition)
      throws RCodeReadException {
    try {
      if (seekPosition < 0) {
        throw new RCodeReadException(new IllegalArgumentException(
            "Attempt to seek before start of file."));
      }
      // Seeking exactly to channel.size() is allowed; the next read then reports end of file.
      if (seekPosition > channel.size()) {
        throw new RCodeReadException("Attempt to seek to position beyond end of file.");
      }
      
      if (bufferSize == BUFFER_WHOLE_FILE) {
        if (buffer == null) {
          buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
          // Setting realPosition to the full capacity makes position() reduce to
          // buffer.position(), which is the file offset.
          realPosition = buffer.capacity();
        }
        buffer.position((int) seekPosition);
      }
      else if (buffer != null && seekPosition >= realPosition - buffer.capacity()
          && seekPosition <= realPosition) {
        // Stays in the current window. Seeking exactly to realPosition sets the buffer to full, so
        // the next read maps a new window from there.
        buffer.position((int) (seekPosition - (realPosition - buffer.capacity())));
      }
      else {
        channel.position(seekPosition);
        realPosition = seekPosition;
        // Outside the window, a new one is mapped starting at the target.
        newBuffer();
      }
    }
    catch (IOException e) {
      throw new RCodeReadException(e);
    }
  }

  /**
   * Has nothing of its own to release; the channel belongs to the RandomAccessFile passed to the
   * constructor.
   */
  public void dispose() {
    // nothing
  }
}
