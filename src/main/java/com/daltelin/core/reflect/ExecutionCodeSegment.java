/*
 * read takes a file and a location but reads and stores nothing, and print writes only a heading
 * and a blank line.
 */
package com.daltelin.core.reflect;

import java.io.RandomAccessFile;

public class ExecutionCodeSegment
{

   protected ExecutionCodeSegment()
   {
      // no-arg constructor
   }
   
   protected void read(RandomAccessFile rfile, long ecode_segment_location)
   {
   }

   protected void print()
   {
      System.out.println("ECode Segment =====");
      System.out.println();
   }
   
}
