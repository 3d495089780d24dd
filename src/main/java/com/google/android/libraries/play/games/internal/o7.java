/*
 * Subclass of l8 whose a() builds and returns a new p7 on every call.
 */
package com.google.android.libraries.play.games.internal;

public final class o7 extends l8 {
    @Override
    public final Object a() {
        return new p7();
    }
}
