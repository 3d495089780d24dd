/*
 * Builder-style subclass of df seeded from pp.D(); the byte[] argument is unused.
 */
package com.google.android.libraries.play.games.internal;

public final class op extends df implements qg {
    public op(byte[] marker) {
        super(pp.D());
    }

    // Always throws a NullPointerException.
    public op() {
        super(null);
        throw null;
    }
}
