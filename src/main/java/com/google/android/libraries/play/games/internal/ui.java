/*
 * Single shared of whose zza accepts exactly 0, 1 and 2 and rejects every other int.
 */
package com.google.android.libraries.play.games.internal;

public final class ui implements of {
    public static final of a = new ui();

    @Override
    public final boolean zza(int i) {
        return i == 0 || i == 1 || i == 2;
    }
}
