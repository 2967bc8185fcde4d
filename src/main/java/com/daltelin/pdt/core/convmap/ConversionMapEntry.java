package com.daltelin.pdt.core.convmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Table of content (TOC) entry in an convmap.cp file.
 * The layout of an entry is (from "Progress Internationalization Guide"):
 * (Start, length: description)(0, 20: the code page name)(19, 20: the code page
 * with which this code page can perform I/O)(39, 7: the offset to the structure
 * associated with this code page)(47, 1: the inverse flag)(48, 1: number of bytes:
 * 0=single-byte)(49, 1: code page structure type) 
 */
public class ConversionMapEntry {

   private String codePageName;
   private String codePageTarget;
   private int offset;
   private boolean invertFlag;
   private boolean byteFlag;
   private int structType;
   /**
    * Each entry takes 64 bytes in the stream, although the parsed fields end at byte 50. The
    * remaining bytes are read and discarded.
    */
   private static final int TOC_SIZE = 64;

   /**
    * Values compared against getCodePageStructureType().
    */
   public static final int CONVERSION_TABLE_CHAR = 1;
   public static final int CODE_PAGE_ATTRIBUTE_TABLE = 2;
   public static final int CASE_TABLE_CHAR = 3;
   public static final int COLLATION_TABLE_CHAR = 4;

   protected ConversionMapEntry() {
   }
   
   protected void read(InputStream stream) throws IOException,
         ConversionMapException {
      byte[] toc = new byte[TOC_SIZE];
      // A single read must return all 64 bytes. A short read, including end of stream (-1), raises
      // ConversionMapException.
      int read = stream.read(toc);
      if (read != TOC_SIZE) {
         throw new ConversionMapException("Failed to read TOC entry.");
      }
      // Bytes are decoded with the platform default charset, and padding is trimmed.
      codePageName = new String(toc, 0, 20).trim();
      codePageTarget = new String(toc, 19, 20).trim();
      try {
         // This is decimal text, so for example "   1234" gives 1234.
         offset = Integer.parseInt(new String(toc, 39, 7).trim());
      } catch (NumberFormatException e) {
         // Offset stays 0 if the field is not numeric.
      }
      // The flags are true only for the raw byte value 1, not for the character '1'.
      invertFlag = toc[47] == 1;
      byteFlag = toc[48] == 1;
      // A non-digit here throws NumberFormatException, which is not caught the way the offset's
      // is.
      structType = Integer.parseInt(new String(toc, 49, 1));
   }

   protected void print() {
      System.out.println("------------------------------------------------");
      System.out.println("Conversion map entry");
      System.out.println("From: " + codePageName);
      System.out.println("To: " + codePageTarget);
      System.out.println("Offset: " + offset);
      System.out.println("Struct type: " + structType);
   }

   public String getCodePage() {
      return codePageName;
   }

   public String getCodePageTarget() {
      return codePageTarget;
   }

   public int getCodePageStructureType() {
      return structType;
   }
}
