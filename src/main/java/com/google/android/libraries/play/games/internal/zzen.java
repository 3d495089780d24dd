/*
 * Sublist view over a parent zzeo. View positions 0..e-1 map to parent positions d..d+e-1. get and
 * subList check against the length e with v6_2 and then shift by d. c() and d() give the slice
 * bounds by adding the parent's own start.
 */
package com.google.android.libraries.play.games.internal;

import nullness.Nullable;

final class zzen extends zzeo {
    public final zzeo f;
    public final transient int d;
    public final transient int e;

    public zzen(zzeo parentList, int offset, int numLength) {
        this.f = parentList;
        this.d = offset;
        this.e = numLength;
    }

    @Override
    public final int c() {
        return this.f.c() + this.d;
    }

    @Override
    public final int d() {
        return this.f.c() + this.d + this.e;
    }

    @Override
    public final zzeo subList(int start, int end) {
        v6_2.c(start, end, this.e);
        // Nested views fold onto the parent. For a view with d=2, subList(1,3) becomes
        // parent.subList(3,5).
        return this.f.subList(start + this.d, end + this.d);
    }

    @Override
    public final Object get(int index) {
        v6_2.a(index, this.e, "index");
        return this.f.get(index + this.d);
    }

    @Override
    @Nullable
    public final Object[] b() {
        return this.f.b();
    }

    @Override
    public final int size() {
        return this.e;
    }
}
