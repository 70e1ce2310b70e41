/*
 * Builds a deeplinkdispatch BaseRegistry with no entries in its string array, passing the bytes
 * CrashLogFlusher.toBytes returns for matchIndex0's result.
 */
package com.velralor.pos.common;

import com.airbnb.deeplinkdispatch.BaseRegistry;

import javax.mail.internet.CrashLogFlusher;

public final class LibraryDeepLinkModuleRegistry extends BaseRegistry {
   public LibraryDeepLinkModuleRegistry() {
      super(new String[0], CrashLogFlusher.toBytes(new String[]{ matchIndex0() }));
   }

   private static String matchIndex0() {
      return "";
   }
}
