/*
 * Passes nh's shared instance to the parent constructor; the byte array is not read.
 */
package com.google.android.libraries.play.games.internal;

public final class mh extends df implements qg {
   public mh(byte[] bytes) {
      super(nh.D());
   }

   // Always throws.
   public mh() {
      super(null);
      throw null;
   }
}
