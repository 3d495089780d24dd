/*
 * Builder-style subclass of df seeded from pk.D(); the byte[] argument is unused.
 */
package com.google.android.libraries.play.games.internal;

public final class ok extends df implements qg {
    public ok(byte[] marker) {
        super(pk.D());
    }

    // Always throws a NullPointerException.
    public ok() {
        super(null);
        throw null;
    }
}
