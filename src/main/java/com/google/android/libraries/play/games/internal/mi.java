/*
 * Exposes li.a as an of value through one static accessor.
 */
package com.google.android.libraries.play.games.internal;

public final class mi {
   public static of a() {
      return li.a;
   }
}
