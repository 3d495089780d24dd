/*
 * df subclass whose byte-array constructor ignores the array and passes vm.D() to the superclass
 * constructor.
 */
package com.google.android.libraries.play.games.internal;

public final class um extends df implements qg {
    public um(byte[] unused) {
        super(vm.D());
    }

    // Always throws.
    public um() {
        super(null);
        throw null;
    }
}
