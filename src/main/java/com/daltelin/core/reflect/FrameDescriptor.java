/*
 * Holds one frame entry. read seeks to it, takes a position field and a size field, then discards
 * two bytes. size() returns the fixed 8 whether or not read has run, so descriptors can be stepped
 * over by that amount.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

// size = 8
public class FrameDescriptor 
 {
	protected static final int FRAME_DESCRIPTOR_SIZE = 8;
	
	protected int position; // 0
	protected int size;     // 4

   /**
    * Used to store procedure frame information.
    */	
	protected FrameDescriptor()
	{
		// no-arg constructor
	}
	
	protected void read(BufferedRandomAccessFile rfile, long frame_descriptor_position) throws IOException
	{
      rfile.seek(frame_descriptor_position);
      this.position = RCodeUtils.readLong(rfile);
      this.size = RCodeUtils.readShort(rfile);
      rfile.read(new byte[2]);
   }

	protected void print()
	{
		System.out.println("Frame Descriptor ========");
		System.out.println();
	}

	protected int size()
	{
	   return FRAME_DESCRIPTOR_SIZE;
	}
		
}
