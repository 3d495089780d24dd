/*
 * Builder-style subclass of df seeded from pq.D(); the byte[] argument is ignored.
 */
package com.google.android.libraries.play.games.internal;

public final class oq extends df implements qg {
    public oq(byte[] marker) {
        super(pq.D());
    }

    // Always throws a NullPointerException.
    public oq() {
        super(null);
        throw null;
    }
}
