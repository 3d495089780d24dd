/*
 * Holds a constant a set to 0; class loading also calls System.currentTimeMillis and discards the
 * result.
 */
package com.google.android.libraries.play.games.internal;

public final class o6_2 {
    public static final int a;

    static {
        a = 0;
        System.currentTimeMillis();
    }
}
