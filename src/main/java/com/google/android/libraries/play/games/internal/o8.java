/*
 * Abstract base with abstract a() and b(). Its toString always throws a NullPointerException via
 * throw null.
 */
package com.google.android.libraries.play.games.internal;

public abstract class o8 {
    public abstract void a();

    public abstract j8 b();

    @Override
    public final String toString() {
        throw null;
    }
}
