/*
 * Builder-style subclass of df seeded from pd.D(); the byte[] passed in is not read.
 */
package com.google.android.libraries.play.games.internal;

public final class od extends df implements qg {
    public od(byte[] marker) {
        super(pd.D());
    }

    // Always throws a NullPointerException.
    public od() {
        super(null);
        throw null;
    }
}
