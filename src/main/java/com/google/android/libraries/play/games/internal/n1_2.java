/*
 * Passes p1_2's shared instance to the parent constructor; the byte array is not read.
 */
package com.google.android.libraries.play.games.internal;

public final class n1_2 extends df implements qg {
   public n1_2(byte[] bytes) {
      super(p1_2.D());
   }

   // Always throws.
   public n1_2() {
      super(null);
      throw null;
   }
}
