/*
 * Shares one predicate instance through a; it accepts 0, 1, 2, 3 and 4 and rejects everything
 * else.
 */
package com.google.android.libraries.play.games.internal;

public final class o1_2 implements of {
    public static final of a = new o1_2();

    @Override
    public final boolean zza(int i) {
        return i == 0 || i == 1 || i == 2 || i == 3 || i == 4;
    }
}
