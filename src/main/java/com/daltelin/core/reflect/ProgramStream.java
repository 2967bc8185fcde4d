/*
 * Reads one stream descriptor: a name offset and a share-type byte, followed by one padding byte.
 * The name itself is looked up in the shared TextArea only when it is requested.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class ProgramStream {

	// total = 4(offset) +1(share_type) + 1(padding)
	private static final int STREAM_DESCRIPTOR_SIZE = 4 + 1 + 1;
	
	/**
	 * Possible share_type values; read() stores the byte as is, and print() shows only the number.
	 */
	protected static final int NORMAL = 0;
	protected static final int OLD_SHARED = 1;
	protected static final int NEW_SHARED = 2;
	protected static final int NEW_GLOBAL_SHARED = 3;

	protected int name_offset;
	protected int share_type;

	private TextArea textArea;

	protected ProgramStream(TextArea textArea){
		this.textArea = textArea;
	}

	protected void read(BufferedRandomAccessFile rfile, long stream_position) throws IOException{
		rfile.seek(stream_position);
		this.name_offset = RCodeUtils.readLong(rfile);
		this.share_type = RCodeUtils.readByte(rfile);
		rfile.read(new byte[1]);// 2 byte align
	}

	protected void print(){
		System.out.println("Stream =========");
		System.out.println("Name: "+ this.getName());
		System.out.println("Share Type: "+ this.share_type);
		System.out.println();
	}

	protected int size() {
		return STREAM_DESCRIPTOR_SIZE;
	}

	/**
	 * Resolves the name on every call through the TextArea using name_offset. If that lookup
	 * throws IOException, it returns null instead of propagating the error.
	 */
	public String getName(){
		try{
			return this.textArea.getString(this.name_offset);
		}catch(IOException e){
			return null;
		}
	}

}
