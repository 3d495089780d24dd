/*
 * Builder-style subclass of df seeded from pi.D(); the byte[] argument is ignored.
 */
package com.google.android.libraries.play.games.internal;

public final class oi extends df implements qg {
    public oi(byte[] marker) {
        super(pi.D());
    }

    // Always throws a NullPointerException.
    public oi() {
        super(null);
        throw null;
    }
}
