package com.google.android.libraries.play.games.internal;

/**
 * Abstract base with two abstract Object operations and a shared volatile int that starts at 100.
 */
public abstract class oh {
    public static volatile int a = 100;

    public abstract void b(Object value);

    public abstract Object a(Object value);
}
