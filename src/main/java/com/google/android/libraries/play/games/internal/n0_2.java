/*
 * Passes p0_2's shared instance to the parent constructor; the byte array is not read.
 */
package com.google.android.libraries.play.games.internal;

public final class n0_2 extends df implements qg {
   public n0_2(byte[] bytes) {
      super(p0_2.D());
   }

   // Always throws.
   public n0_2() {
      super(null);
      throw null;
   }
}
