/*
 * df subclass whose byte-array constructor ignores the array and passes vo.D() to the superclass
 * constructor.
 */
package com.google.android.libraries.play.games.internal;

public final class uo extends df implements qg {
    public uo(byte[] unused) {
        super(vo.D());
    }

    // Always throws.
    public uo() {
        super(null);
        throw null;
    }
}
