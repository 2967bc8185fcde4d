package com.daltelin.pdt.core.convmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Header in an convmap.cp file. The layout of the header is (from "Progress
 * Internationalization Guide"): (Start, length: description)(0, 4: the magic
 * number)(4, 2: the header length)(6, 2: the version number)(8, 3: the table
 * of contents (TOC) entry count) (11, 1: ModDlc flag)(12, 4: reserved).
 */
public class ConversionMapHeader {

   private int magicNumber;
   private int headerLength;
   private int version;
   private int entryCount;

   /**
    * Covers every field up to and including the 4 reserved bytes at 12..16.
    */
   private static final int HEADER_SIZE = 16;
   private static final int MAGIC_NUMBER = 4242;

   protected ConversionMapHeader() {
   }

   protected void read(InputStream stream) throws IOException,
         ConversionMapException {
      byte[] header = new byte[HEADER_SIZE];
      // A short read, including end of stream, raises ConversionMapException instead of parsing
      // partial data.
      int read = stream.read(header);
      if (read != HEADER_SIZE) {
         throw new ConversionMapException("Failed to read all of header.");
      }
      // The magic number is ASCII decimal text. Non-numeric text throws NumberFormatException
      // before the magic check runs.
      magicNumber = Integer.parseInt(new String(header, 0, 4));
      if (magicNumber != MAGIC_NUMBER) {
         throw new ConversionMapException(
               "This doesn't look like a convmap file.");
      }
      // Unlike the next two fields this one is not trimmed, so a padding space throws
      // NumberFormatException.
      headerLength = Integer.parseInt(new String(header, 4, 2));
      version = Integer.parseInt(new String(header, 6, 2).trim());
      // Three digits limit the file to at most 999 TOC entries.
      entryCount = Integer.parseInt(new String(header, 8, 3).trim());
   }

   protected void print() {
      System.out.println("Conversion map header");
      System.out.println("Magic number: " + magicNumber);
      System.out.println("Header length: " + headerLength);
      System.out.println("Version: " + version);
      System.out.println("TOC entry count: " + entryCount);
   }

   public int getEntryCount() {
      return entryCount;
   }

   public int getHeaderLength() {
      return headerLength;
   }

   public int getMagicNumber() {
      return magicNumber;
   }

   public int getVersion() {
      return version;
   }
}
