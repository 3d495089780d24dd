/*
 * Passes np's shared instance to the parent constructor; the byte array is not read.
 */
package com.google.android.libraries.play.games.internal;

public final class mp extends df implements qg {
   public mp(byte[] bytes) {
      super(np.D());
   }

   // Always throws.
   public mp() {
      super(null);
      throw null;
   }
}
