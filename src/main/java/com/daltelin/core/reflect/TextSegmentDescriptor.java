/*
 * Reads one text segment header from an r-code file: a languages string, a location, a size and a
 * fixed 32-byte code page name. It then builds a TextArea for the strings the header points to,
 * and the TextArea reads them lazily.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class TextSegmentDescriptor {

	private static final int CODEPAGE_LENGTH = 32;

	private String languages;

	private int location;

	private int size;

	private String codepage;

	private TextArea textArea;



	protected void read(BufferedRandomAccessFile rfile, long text_segment_position) throws IOException, RCodeReadException{
		rfile.seek(text_segment_position);

		languages = RCodeUtils.readString(rfile);

		location = RCodeUtils.readLong(rfile);
		// These checks use only the raw location and size; the TextArea constructor checks again
		// with the final computed position.
		if (location > rfile.length()) {
			throw new RCodeReadException("Text segment points beyond end of file.");
		}

		size = RCodeUtils.readLong(rfile);
		if (location + size > rfile.length()) {
			throw new RCodeReadException("Text area size is beyond end of file.");
		}

		byte[] codepageBytes = new byte[CODEPAGE_LENGTH];
		rfile.read(codepageBytes);
		codepage = RCodeUtils.getString(new InputStreamReader(new ByteArrayInputStream(codepageBytes)));

		// The text starts location bytes past the end of this header. For example, languages "en"
		// gives size() = 2+2+32+8 = 44, so a segment at 500 with location 20 puts the area at 564.
		readTextArea(rfile, location + text_segment_position + size(), size);
	}


	protected void print(){
		System.out.println("Text Segment ===========");
		System.out.println("Languages: " + languages);
		System.out.println("Location: " + location);
		System.out.println("Size: " + size);
		System.out.println("Calculated Size: " + size());
		System.out.println("Code Page: " + codepage);
		System.out.println();
	}

	/**
	 * Header length worked out from the languages string, the 32 code page bytes and fixed extra
	 * bytes; read uses it to skip past the header.
	 */
	protected int size(){
		return languages.length() + 2 + CODEPAGE_LENGTH + 8;
	}

	public String getCodePage(){
		return codepage;
	}

	public String getLanguages(){
		return languages;
	}

	private void  readTextArea(BufferedRandomAccessFile rfile, long text_position, int size) throws IOException, RCodeReadException {

		textArea = new TextArea(rfile, text_position, size);



	}

	public TextArea getTextArea(){
		return textArea;
	}
}
