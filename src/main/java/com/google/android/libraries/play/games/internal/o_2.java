/*
 * Builder-style subclass of df seeded with p_2.D(); the byte[] parameter goes unused.
 */
package com.google.android.libraries.play.games.internal;

public final class o_2 extends df implements qg {
    public o_2(byte[] marker) {
        super(p_2.D());
    }

    // Always throws a NullPointerException.
    public o_2() {
        super(null);
        throw null;
    }
}
