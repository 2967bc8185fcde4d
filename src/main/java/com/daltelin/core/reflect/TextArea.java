/*
 * Decodes NUL-terminated strings by byte offset from one region of an r-code file. The constructor
 * only checks that the region lies inside the file. The first getString call reads the whole
 * region into memory, and strings from the default-charset overload are then cached by offset.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.TreeMap;

public final class TextArea {
	private byte[] text_area;

	private static final int BUFFER_LEN = 32*1024;

	private BufferedRandomAccessFile rfile;

	private final long text_area_position;

	private final int text_area_size;

	/**
	 * Maps offsets to decoded strings. It is held softly, so the garbage collector may drop it
	 * under memory pressure; getString then starts a new empty map.
	 */
	private SoftReference<Map<Integer, String>> offsetReference;


	/**
	 * Rejects regions that run past the file end: for example, position 100 with size 50 in a
	 * 140-byte file gives 150 > 140 and throws.
	 */
	protected TextArea(BufferedRandomAccessFile rfile, long text_area_position, int text_area_size) throws IOException, RCodeReadException {
		this.rfile = rfile;
		this.text_area_position = text_area_position;
		this.text_area_size = text_area_size;

		if(text_area_position > rfile.length()){
			throw new RCodeReadException("Text area position is beyond end of file.");
		}

		if(text_area_position + text_area_size > rfile.length()){
			throw new RCodeReadException("Text area length is beyond end of file.");
		}

	}

	protected void readTextArea() throws IOException{
		rfile.seek(text_area_position);
		text_area = new byte[text_area_size];
		rfile.read(text_area);
	}

	protected void print(){
		System.out.println("Text Block Text Area =======");
		System.out.println("Text Area Size: " + text_area.length);
		System.out.println();
	}

	/**
	 * Decodes with the platform default charset. Empty results are not stored, so an offset that
	 * starts with NUL is decoded again on every call.
	 */
	public String getString(int offset) throws IOException {
		if (text_area == null)
			readTextArea();

		// get the map if we have it
		if (offsetReference == null  || offsetReference.get() == null) {
			offsetReference = new SoftReference<Map<Integer, String>>(new TreeMap<Integer, String>());
		}

		// check to see if the string at the offset has already been read
		Map<Integer, String> offsetMap = offsetReference.get();
		String string = null;
		if (offsetMap != null) {
			string = offsetMap.get(offset);
			if (string != null && string.length() > 0)
				return string;
		}

		// string was not in the map
		InputStreamReader reader = null;
		try {
			// ByteArrayInputStream caps its end at the array length, so reading stops at the end
			// of the text area at the latest.
			reader = new InputStreamReader(new ByteArrayInputStream(text_area,offset, text_area.length));
			string = getString(reader);
			if (string != null && string.length() > 0) {
				// store the string in the map for future use
				offsetMap.put(offset, string);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			if (reader != null) reader.close();
		}

		return string;
	}

	/**
	 * Stops at the first NUL, at end of stream (-1), or at 32K characters, whichever comes first:
	 * the bytes "AB\0C" give "AB".
	 */
	private String getString(InputStreamReader reader) throws IOException {
		StringBuffer buf = new StringBuffer();
		int chr = 0;
		do {
		    chr = reader.read();

		    if (chr > 0)  buf.append((char) chr);
		} while (chr > 0 && buf.length() < BUFFER_LEN);

		return buf.toString();
	}

	/**
	 * Returns null when offset is past the last byte. It decodes with the named code page and does
	 * not use the cache.
	 */
	protected String getString(int offset, String codePage) throws IOException {
		if (text_area == null)
			readTextArea();

		if (offset > text_area.length-1)
			return null;

		InputStreamReader reader = null;
		String string = null;
		try {
			reader = new InputStreamReader(new ByteArrayInputStream(text_area,offset, text_area.length-offset), codePage);
			string = getString(reader);
		} catch (IOException e) {
			throw e;
		} finally {
			if (reader != null) reader.close();
		}

		return string;
	}


}
