/*
 * Decodes one fixed-layout record at an absolute file offset. It keeps the offsets of the record's
 * name and parent name and looks both up in the shared TextArea only on request. A failed lookup
 * gives null.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class MenuDescriptor {
	private final static int SHARED = 1;
	private final static int BORROWED = 2;
	private final static int NEW_SHARED = 4;

	private final static int MENU_BAR = 1;

	private TextArea textArea;

	protected int next_menu_offset;
	protected int name_offset;
	protected int min_items;
	protected int share_type;
	protected int menu_flags;
	protected int parent_name_offset;

	protected MenuDescriptor(TextArea textArea) {
		this.textArea = textArea;
	}

	protected void read(BufferedRandomAccessFile rfile, long menu_position) throws IOException {
		rfile.seek(menu_position);
		next_menu_offset = RCodeUtils.readLong(rfile);
		name_offset = RCodeUtils.readLong(rfile);
		min_items = RCodeUtils.readShort(rfile);
		// Share type and flags are single bytes, unlike the short and offset fields around them.
		share_type = RCodeUtils.readByte(rfile);
		menu_flags = RCodeUtils.readByte(rfile);
		parent_name_offset = RCodeUtils.readLong(rfile);
		// next 4 bytes are not used
		rfile.read(new byte[4]);

	}

	protected void print() {
		System.out.println("Menu Descriptor =====");
		System.out.println("Name: " + this.getName());
		System.out.println("Parent Name: " + this.getParentName());
		System.out.println();
	}

	public String getName() {
		try {
			return this.textArea.getString(name_offset);
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns null rather than throwing when the TextArea cannot supply the string.
	 */
	public String getParentName() {
		try {
			return this.textArea.getString(parent_name_offset);
		}
		catch (IOException e) {
			return null;
		}
	}

}
