/*
 * Accepts only the values 0 through 4 and rejects every other int; it is exposed as one shared
 * instance.
 */
package com.google.android.libraries.play.games.internal;

public final class ValidValueChecker implements of {
    public static final of instance = new ValidValueChecker();

    @Override
    public final boolean zza(int value) {
        return value == 0 || value == 1 || value == 2 || value == 3 || value == 4;
    }
}
