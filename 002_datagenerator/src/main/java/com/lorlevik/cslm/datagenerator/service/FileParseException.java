/*
 * Checked exception whose message tells why an uploaded file failed to parse.
 */
package com.lorlevik.cslm.datagenerator.service;

public class FileParseException extends Exception {
   private static final long serialVersionUID = 1L;

   public FileParseException() {
   }

   public FileParseException(String message) {
      super(message);
   }
}
