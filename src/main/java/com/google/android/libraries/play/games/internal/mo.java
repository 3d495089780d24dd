/*
 * Passes no's shared instance to the parent constructor; the byte array is not read.
 */
package com.google.android.libraries.play.games.internal;

public final class mo extends df implements qg {
   public mo(byte[] bytes) {
      super(no.D());
   }

   // Always throws.
   public mo() {
      super(null);
      throw null;
   }
}
