/*
 * Passes nd's shared instance to the parent constructor; the byte array is not read.
 */
package com.google.android.libraries.play.games.internal;

public final class md extends ef implements qg {
   public md(byte[] bytes) {
      super(nd.H());
   }

   // Always throws.
   public md() {
      super(null);
      throw null;
   }
}
