/*
 * df subclass whose byte-array constructor ignores the array and passes w1_2.D() to the superclass
 * constructor.
 */
package com.google.android.libraries.play.games.internal;

public final class v1_2 extends df implements qg {
    public v1_2(byte[] unused) {
        super(w1_2.D());
    }

    // Always throws.
    public v1_2() {
        super(null);
        throw null;
    }
}
