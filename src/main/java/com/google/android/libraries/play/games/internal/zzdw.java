/*
 * The single absent value of the zzea optional. a() reports false, c() returns null, and b()
 * throws IllegalStateException. Equality is identity, which works because the private constructor
 * leaves a as the only instance.
 */
package com.google.android.libraries.play.games.internal;

import nullness.Nullable;

final class zzdw extends zzea {
    public static final zzdw a = new zzdw();

    private zzdw() {
    }

    @Override
    public final Object b() {
        throw new IllegalStateException("Optional.get() cannot be called on an absent value");
    }

    @Override
    public final boolean a() {
        return false;
    }

    @Override
    @Nullable
    public final Object c() {
        return null;
    }

    @Override
    public final boolean equals(@Nullable Object object) {
        return object == this;
    }

    @Override
    public final int hashCode() {
        return 2040732332;
    }

    @Override
    public final String toString() {
        return "Optional.absent()";
    }
}
