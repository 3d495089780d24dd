/*
 * t7 subclass that keeps an x7, returning it from e() and itself from f(). The constructor ignores
 * z and always passes false to the superclass.
 */
package com.google.android.libraries.play.games.internal;

import java.util.logging.Level;

public final class v7 extends t7 implements u7 {
    public final x7 i;

    public v7(x7 logger, Level level, boolean z) {
        super(level, false);
        this.i = logger;
    }

    @Override
    public final n7 e() {
        return this.i;
    }

    @Override
    public final n8 f() {
        return this;
    }
}
