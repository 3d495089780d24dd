/*
 * Builder-style subclass of df started from the shared or.D() instance; the byte[] argument is
 * ignored.
 */
package com.google.android.libraries.play.games.internal;

public final class nr extends df implements qg {
    public nr(byte[] marker) {
        super(or.D());
    }

    // Always throws a NullPointerException.
    public nr() {
        super(null);
        throw null;
    }
}
