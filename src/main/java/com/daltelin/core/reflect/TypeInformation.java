/*
 * Reads a fixed 24-byte descriptor naming a base type or interface: a name offset resolved later
 * through the shared text area, then a 16-byte digest. TypeBlock builds one per descriptor and
 * reads it at a position it computes, stepping by TYPE_DESCRIPTOR_SIZE between interfaces.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class TypeInformation extends OO4GLClassElement {

	protected static final int TYPE_DESCRIPTOR_SIZE = 24;
	
	protected byte[] comp_digest;
	
    protected TypeInformation(TextArea textArea) {
        super(textArea);
      }
      
    /*
     * Layout (24 bytes):
     *   4 bytes  name offset into the text area (little endian)
     *   4 bytes  skipped
     *   16 bytes comp digest
     */
    
    protected void read(BufferedRandomAccessFile rfile,long type_information_offset) throws IOException {
    	
		rfile.seek(type_information_offset);
		
		byte[] name_bytes  = new byte[4];
		rfile.read(name_bytes);
		// The four bytes are passed to bytesToInt in reverse of the order read.
		this.name_offset = RCodeUtils.bytesToInt(name_bytes[3],name_bytes[2],name_bytes[1],name_bytes[0]);
		
		// Consumes the 4 skipped bytes so the digest is read from the right offset.
		rfile.read(new byte[4]);

		this.comp_digest = new byte[16];
		rfile.read(this.comp_digest);
		
    }
    
    @Override
    protected void print() {
    	System.out.println("Type Information ===========");
    	System.out.println("Name: "+this.getName());
    	System.out.println();
    }

    @Override
    protected int size() {
    	return TYPE_DESCRIPTOR_SIZE;
    }
}
