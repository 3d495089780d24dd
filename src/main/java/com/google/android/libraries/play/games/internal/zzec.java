/*
 * Present optional that keeps its reference in a; a() reports true, and both b() and c() return
 * it.
 */
package com.google.android.libraries.play.games.internal;

import nullness.Nullable;

final class zzec extends zzea {
    public final Object a;

    public zzec(Object reference) {
        this.a = reference;
    }

    @Override
    public final boolean equals(@Nullable Object object) {
        if (object instanceof zzec) {
            zzec other = (zzec) object;
            // Equality goes to the held values, so two zzec holding equal strings are equal, while
            // a zzdw is never equal to any zzec.
            return this.a.equals(other.a);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Offsets the held value's hash by a constant, so a wrapped value hashes differently from
        // the bare value.
        return this.a.hashCode() + 1502476572;
    }

    @Override
    public final String toString() {
        String text = this.a.toString();
        int length = text.length();
        // The extra 13 characters cover the 12-character prefix and the closing parenthesis; a
        // held "x" prints as Optional.of(x).
        return new StringBuilder(length + 13).append("Optional.of(").append(text).append(")").toString();
    }

    @Override
    public final boolean a() {
        return true;
    }

    @Override
    public final Object b() {
        return this.a;
    }

    @Override
    public final Object c() {
        return this.a;
    }
}
