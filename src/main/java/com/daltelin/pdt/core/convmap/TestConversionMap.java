/*
 * Parses a fixed convmap.cp path into a ConversionMap and prints its header and entries to stdout.
 */
package com.daltelin.pdt.core.convmap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Test class for conversion map.
 */
public class TestConversionMap {

   public static void main(String[] args) {
      try {
         InputStream stream = new FileInputStream(
               "c://progress//OpenEdge102a/convmap.cp");
         ConversionMap cm = new ConversionMap(stream);
         cm.print();
      } catch (IOException e) {
         // A short read or a wrong magic number arrives as ConversionMapException, caught below,
         // not here.
         e.printStackTrace();
      } catch (ConversionMapException e) {
         e.printStackTrace();
      }
   }
}
