/*
 * Reads a run of frame descriptors laid end to end from a table position, where frame_table_size
 * is the number of entries rather than a byte count. Each descriptor is read at a position
 * advanced by the size of the one before it. size() sums those sizes, so three frames take 3 x 8 =
 * 24 bytes. read must run before size or print, because both walk the array, which starts out
 * null.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public final class FrameTable
{
	protected FrameDescriptor[] frameDescriptors = null;

   /**
    * Used to store procedure frame information.
    */		
	protected FrameTable()
	{
		// no-arg constructor
	}
	
	protected void read(BufferedRandomAccessFile rfile, long frame_table_position, int frame_table_size) 
		throws IOException, RCodeReadException
	{
      rfile.seek(frame_table_position);
      
	  this.frameDescriptors = new FrameDescriptor[frame_table_size];
	  
	  long frame_position = frame_table_position;
	  for (int i = 0; i < this.frameDescriptors.length; i++)
	  {
		  FrameDescriptor frame = new FrameDescriptor();
		  this.frameDescriptors[i] = frame;
		  
		  frame.read(rfile, frame_position);
		  frame_position += frame.size();
	  }
	}
	
	protected int size()
	{
		int size = 0;
		
	  for (int i = 0; i < this.frameDescriptors.length; i++)
	  {
		  size += this.frameDescriptors[i].size();
	  }
	  
	  return size;
	}
	
	protected void print()
	{
	  System.out.println("Frame Table =======");
	      
	  for (int i = 0; i < this.frameDescriptors.length; i++)
	  {
	     this.frameDescriptors[i].print();
	  }
	      
	  System.out.println();
   }
    
}
