package com.google.android.libraries.play.games.internal;

/**
 * Holds one ma instance in a public static field.
 */
public final class oa {
    public static final ma a = new ma();
}
