/*
 * An x6_2 implementation with no members, exposed through the shared instance a.
 */
package com.google.android.libraries.play.games.internal;

public final class n4_2 implements x6_2 {
   public static final n4_2 a = new n4_2();
}
