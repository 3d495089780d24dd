/*
 * Has one constructor that takes an int, with an empty body and no fields.
 */
package com.google.android.libraries.play.games.internal;

public final class n3_2 {
   public n3_2(int value) {
   }
}
