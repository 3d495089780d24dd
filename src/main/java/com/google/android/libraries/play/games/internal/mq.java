/*
 * Passes nq's shared instance to the parent constructor; the byte array is not read.
 */
package com.google.android.libraries.play.games.internal;

public final class mq extends df implements qg {
   public mq(byte[] bytes) {
      super(nq.D());
   }

   // Always throws.
   public mq() {
      super(null);
      throw null;
   }
}
