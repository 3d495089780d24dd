/*
 * Read-only collection base. Each mutator declared here throws UnsupportedOperationException,
 * iteration comes from the subclass's a_6, and toArray fills arrays through the e hook. A subclass
 * backed by an array exposes it through b(), with c() and d() marking the start and end of its
 * elements, so toArray can copy that range directly. Otherwise b() stays null and e writes the
 * elements.
 */
package com.google.android.libraries.play.games.internal;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import nullness.Nullable;

public abstract class zzek extends AbstractCollection implements Serializable {
    /**
     * toArray() passes this zero-length array, so a non-empty collection gets a fresh Object[] of
     * exactly size(), while an empty one returns this shared array itself.
     */
    public static final Object[] a = new Object[0];
    
    @Override
    @Deprecated
    public final boolean add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Nullable
    Object[] b() {
        return null;
    }

    /**
     * Start offset into b()'s array; together with d(), it is read only when b() is non-null.
     */
    int c() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    int d() {
        throw new UnsupportedOperationException();
    }

    // Overridden by subclasses that can copy their elements.
    int e(Object[] dst, int offset) {
        throw null;
    }

    public abstract l7 a_6();

    @Override
    public Iterator iterator() {
        return a_6();
    }

    @Override
    @Deprecated
    public final boolean remove(@Nullable Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean removeAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean retainAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Spliterator spliterator() {
        // 1296 is ORDERED (16) | NONNULL (256) | IMMUTABLE (1024); Spliterators.spliterator adds
        // SIZED itself from the collection's size.
        return Spliterators.spliterator(this, 1296);
    }

    @Override
    public final Object[] toArray() {
        return toArray(a);
    }

    @Override
    public final Object[] toArray(Object[] other) {
        Objects.requireNonNull(other);
        final int s = size();
        if (other.length < s) {
            Object[] newArray = b();
            if (newArray != null) {
                // An array-backed subclass copies its c()..d() range straight into a new array of
                // the argument's runtime type and returns without calling e.
                return Arrays.copyOfRange(newArray, this.c(), this.d(), other.getClass());
            }
            // Shrinking to zero first makes the next copyOf produce s nulls rather than carrying
            // over the caller's old contents, and e then overwrites those nulls.
            if (other.length != 0) {
                other = Arrays.copyOf(other, 0);
            }
            other = Arrays.copyOf(other, s);
        } else if (other.length > s) {
            // A larger array gets a null just after the last element; for example, size 2 into a
            // length-5 array sets index 2 to null.
            other[s] = null;
        }
        // The base e throws NullPointerException, so any subclass that reaches this line without a
        // backing array must override e.
        int unused = this.e(other, 0);
        return other;
    }

    @Override
    public abstract boolean contains(@Nullable Object object);
}
