/*
 * s and t each call h() first, then pass a boolean or an int to the on held in b through G or I,
 * returning this so calls chain.
 */
package com.google.android.libraries.play.games.internal;

public final class mn extends df implements qg {
   public mn(byte[] bytes) {
      super(on.H());
   }

   public final mn s(boolean value) {
      h();
      ((on)this.b).G(value);
      return this;
   }

   public final mn t(int value) {
      h();
      ((on)this.b).I(value);
      return this;
   }

   // Always throws.
   public mn() {
      super(null);
      throw null;
   }
}
