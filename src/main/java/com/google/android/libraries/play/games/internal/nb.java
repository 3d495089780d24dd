/*
 * Sends the argument's hashCode, not the argument itself, to the lb output with zzgx.HEX.
 */
package com.google.android.libraries.play.games.internal;

public final class nb extends kb {
   public nb(d9 options, int index, d9 otherOptions) {
      super(options, index);
   }

   @Override
   public final void a(lb out, Object arg) {
      out.b(arg.hashCode(), zzgx.HEX, this.c());
   }
}
