package com.daltelin.core.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read buffered random access file. Bytes are read from the file in blocks of
 * the buffer size; <code>getFilePointer()</code> and <code>seek()</code> work on
 * the logical position, so one instance may be shared by several readers that
 * seek before reading.
 *
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private final byte[] buffer;
	/** file position of buffer[0] */
	private long bufferStart;
	/** number of valid bytes in the buffer */
	private int bufferLength;
	/** logical file position */
	private long position;

	public BufferedRandomAccessFile(File file, String mode) throws IOException {
		this(file, mode, DEFAULT_BUFFER_SIZE);
	}

	public BufferedRandomAccessFile(File file, String mode, int bufferSize) throws IOException {
		super(file, mode);
		buffer = new byte[bufferSize > 0 ? bufferSize : DEFAULT_BUFFER_SIZE];
	}

	private boolean fill() throws IOException {
		if (position >= bufferStart && position < bufferStart + bufferLength)
			return true;
		super.seek(position);
		bufferStart = position;
		bufferLength = Math.max(super.read(buffer, 0, buffer.length), 0);
		return bufferLength > 0;
	}

	public int read() throws IOException {
		if (!fill())
			return -1;
		return buffer[(int) (position++ - bufferStart)] & 0xff;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int count = 0;
		while (count < len && fill()) {
			int offset = (int) (position - bufferStart);
			int n = Math.min(len - count, bufferLength - offset);
			System.arraycopy(buffer, offset, b, off + count, n);
			count += n;
			position += n;
		}
		return count == 0 && len > 0 ? -1 : count;
	}

	public void seek(long pos) throws IOException {
		if (pos < 0)
			throw new IOException("Negative seek offset");
		position = pos;
	}

	public long getFilePointer() {
		return position;
	}
}
