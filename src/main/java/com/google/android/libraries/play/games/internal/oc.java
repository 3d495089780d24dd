/*
 * Builder-style subclass of df seeded from uc.D(); the byte[] constructor argument is unused.
 */
package com.google.android.libraries.play.games.internal;

public final class oc extends df implements qg {
    public oc(byte[] marker) {
        super(uc.D());
    }

    // Always throws a NullPointerException.
    public oc() {
        super(null);
        throw null;
    }
}
