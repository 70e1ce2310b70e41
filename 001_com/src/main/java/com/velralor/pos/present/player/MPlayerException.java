/*
 * Checked exception carrying a message and, optionally, its cause.
 */
package com.velralor.pos.present.player;

/**
 * Präsentationsexception 
 */
public class MPlayerException extends Exception {

   public MPlayerException(String message) {
      super(message);
   }

   public MPlayerException(String message, Throwable cause) {
      super(message, cause);

   }

}
