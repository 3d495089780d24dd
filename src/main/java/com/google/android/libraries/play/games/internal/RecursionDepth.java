/*
 * Keeps one nesting counter per thread. j() raises the calling thread's counter and returns that
 * instance so it can be closed, usually in try-with-resources, and close() lowers the counter
 * again. a() reads the current thread's depth. Closing at zero throws AssertionError, so each j()
 * needs exactly one matching close().
 */
package com.google.android.libraries.play.games.internal;

import java.io.Closeable;

public final class RecursionDepth implements Closeable {
    public static final ThreadLocal b = new ub();
    public int a = 0;

    public static int a() {
        return ((RecursionDepth) b.get()).a;
    }

    public static RecursionDepth j() {
        RecursionDepth recursionDepth = (RecursionDepth) b.get();
        int i = recursionDepth.a + 1;
        recursionDepth.a = i;
        if (i != 0) {
            return recursionDepth;
        }
        throw new AssertionError("Overflow of RecursionDepth (possible error in core library)");
    }

    @Override
    public final void close() {
        int i = this.a;
        if (i > 0) {
            this.a = i - 1;
            return;
        }
        throw new AssertionError("Mismatched calls to RecursionDepth (possible error in core library)");
    }

    public final int i() {
        return this.a;
    }
}
