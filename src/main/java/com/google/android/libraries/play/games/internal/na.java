/*
 * Forwards to ma.p() and returns its boolean result unchanged.
 */
package com.google.android.libraries.play.games.internal;

public final class na {
   public static boolean a() {
      return ma.p();
   }
}
