/*
 * Builder-style subclass of df seeded from ro.D(); the byte[] argument is not read.
 */
package com.google.android.libraries.play.games.internal;

public final class oo extends df implements qg {
    public oo(byte[] marker) {
        super(ro.D());
    }

    // Always throws a NullPointerException.
    public oo() {
        super(null);
        throw null;
    }
}
