/*
 * RangeChecker that accepts exactly 0, 1, 2 and 3, shared through the single INSTANCE.
 */
package com.google.android.libraries.play.games.internal;

public final class ConstantFilter implements RangeChecker {
    public static final RangeChecker INSTANCE;

    @Override
    public final boolean isValid(final int n) {
        // Example: 3 passes, while 4 and -1 fail.
        return n == 0 || n == 1 || n == 2 || n == 3;
    }

    static {
        INSTANCE = new ConstantFilter();
    }
}
