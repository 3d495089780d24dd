/*
 * Wraps df around the object cr.D() returns; the byte-array argument is ignored.
 */
package com.google.android.libraries.play.games.internal;

public final class zq extends df implements qg {
    public zq(final byte[] array) {
        super(cr.D());
    }

    // Not usable: always throws.
    public zq() {
        super(null);
        throw new NullPointerException();
    }
}
