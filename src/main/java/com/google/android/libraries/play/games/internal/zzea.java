/*
 * Optional value: d() hands out the shared absent zzdw.a, and e() wraps a reference in a new zzec.
 * a() reports presence, b() returns the value or throws, and c() returns the value or null.
 */
package com.google.android.libraries.play.games.internal;

import java.io.Serializable;
import nullness.Nullable;

public abstract class zzea implements Serializable {
    public static zzea d() {
        return zzdw.a;
    }

    public static zzea e(Object reference) {
        return new zzec(reference);
    }

    public abstract boolean a();

    public abstract Object b();

    @Nullable
    public abstract Object c();

    @Override
    public abstract boolean equals(@Nullable Object object);

    @Override
    public abstract int hashCode();
}
