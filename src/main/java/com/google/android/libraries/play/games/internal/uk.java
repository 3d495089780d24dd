/*
 * df subclass whose byte-array constructor ignores the array and passes vk.D() to the superclass
 * constructor.
 */
package com.google.android.libraries.play.games.internal;

public final class uk extends df implements qg {
    public uk(byte[] unused) {
        super(vk.D());
    }

    // Always throws.
    public uk() {
        super(null);
        throw null;
    }
}
