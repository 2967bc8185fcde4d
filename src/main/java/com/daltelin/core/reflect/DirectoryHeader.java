/*
 * Reads a directory header of a four-byte count, a four-byte checksum and an eight-byte start
 * offset, passing bytes to RCodeUtils in file order. The two-argument read seeks first; the
 * one-argument read starts at the current file position. print shows the count and start offset;
 * write does nothing.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 *  Class name:  DirectoryHeader
 *
 *  Description: Contains the header information.  
 *
 */

public class DirectoryHeader
{

        char[] unused = new char[4];
        private int checksum = 0;
        private int countval = 0;
        private long dirstart = 0;
        
        public int getChecksum(){ return checksum; }
        public int getCountVal(){ return countval; }
		public long getDirStart(){ return dirstart; }

        public void read(BufferedRandomAccessFile in) throws IOException
        {   
          byte[] b = new byte[4];
          byte[] b2 = new byte[8];
          in.read(b);     
          countval = RCodeUtils.bytesToInt(b[0],b[1],b[2],b[3]);		// cnt
          in.read(b);                  
          checksum = RCodeUtils.bytesToInt(b[0],b[1],b[2],b[3]); 		// chk
		  in.read(b2);
		  // The start offset is the only field combined from eight bytes, so it is held as a long.
		  dirstart = RCodeUtils.bytesToLong(b2[0],b2[1],b2[2],b2[3], b2[4],b2[5],b2[6],b2[7]);  
        }

		public void read (BufferedRandomAccessFile in,long offset) throws IOException {
			in.seek(offset);
			read(in);
		}

        public void write()
        {
        }

        public void print()
        {
	        System.out.println("----- directory header ------");
	        System.out.println("Directory count: " + countval);
	        System.out.println("Directory start offset: " + dirstart);
        }       
}
