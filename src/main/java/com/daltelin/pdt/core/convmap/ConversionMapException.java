/*
 * Checked exception that the convmap header and entry readers throw when a stream ends before a
 * full record is read or the magic number does not match.
 */
package com.daltelin.pdt.core.convmap;

/**
 * Conversion map exception
 */
public class ConversionMapException extends Exception {

   private static final long serialVersionUID = 1L;

   public ConversionMapException() {
      super();
   }

   public ConversionMapException(String message) {
      super(message);
   }

   public ConversionMapException(Throwable cause) {
      super(cause);
   }

   public ConversionMapException(String message, Throwable cause) {
      super(message, cause);
   }

}
