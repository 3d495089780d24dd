/*
 * Holds a sun.misc.Unsafe for subclasses to use. Declares raw reads and writes of boolean, double,
 * float and byte values at a field offset inside a given object.
 */
package com.google.android.libraries.play.games.internal;

import sun.misc.Unsafe;

public abstract class uh {
    public final Unsafe a;

    public uh(Unsafe unsafe) {
        this.a = unsafe;
    }

    public abstract boolean b(Object obj, long offset);

    public abstract double f(Object obj, long offset);

    public abstract float d(Object obj, long offset);

    public abstract void c(Object obj, long offset, boolean value);

    public abstract void a(Object obj, long offset, byte value);

    public abstract void g(Object obj, long offset, double value);

    public abstract void e(Object obj, long offset, float value);
}
