/*
 * Static accessor returning ud.a typed as of.
 */
package com.google.android.libraries.play.games.internal;

public final class vd {
    public static of a() {
        return ud.a;
    }
}
