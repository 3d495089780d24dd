/*
 * Passes nk's shared instance to the parent constructor; the byte array is not read.
 */
package com.google.android.libraries.play.games.internal;

public final class mk extends df implements qg {
   public mk(byte[] bytes) {
      super(nk.D());
   }

   // Always throws.
   public mk() {
      super(null);
      throw null;
   }
}
