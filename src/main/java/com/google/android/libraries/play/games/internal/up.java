/*
 * df subclass whose byte-array constructor ignores the array and passes vp.D() to the superclass
 * constructor.
 */
package com.google.android.libraries.play.games.internal;

public final class up extends df implements qg {
    public up(byte[] unused) {
        super(vp.D());
    }

    // Always throws.
    public up() {
        super(null);
        throw null;
    }
}
