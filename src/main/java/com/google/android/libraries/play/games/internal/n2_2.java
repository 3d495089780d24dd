/*
 * Accepts only the ints 0 through 3; a is its shared instance.
 */
package com.google.android.libraries.play.games.internal;

public final class n2_2 implements of {
   public static final of a = new n2_2();

   @Override
   public final boolean zza(int value) {
      return value == 0 || value == 1 || value == 2 || value == 3;
   }
}
