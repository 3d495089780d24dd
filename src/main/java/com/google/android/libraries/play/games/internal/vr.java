/*
 * Subclass of ef whose byte[] constructor ignores its argument and passes xr.E() to ef.
 */
package com.google.android.libraries.play.games.internal;

public final class vr extends ef implements qg {

    public vr(byte[] parcelable) {
        super(xr.E());
    }

    // Not usable; always throws.
    public vr() {
        super(null);
        throw null;
    }
}
