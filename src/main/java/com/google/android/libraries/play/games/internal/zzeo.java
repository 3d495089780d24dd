/*
 * Immutable random-access list base built on zzek. Mutators throw, each query is written in terms
 * of get and size, and iteration uses e7 iterators that start at a given index. equals compares
 * elements pairwise with u6_2.a, and hashCode uses the List 31-based formula. subList returns this
 * list for the full range, the shared empty zzev.f for an empty range, and a zzen view otherwise.
 */
package com.google.android.libraries.play.games.internal;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import nullness.Nullable;

public abstract class zzeo extends zzek implements List, RandomAccess {
    public static final int c;
    public static final m7 b;

    static {
        c = 0;
        // A single iterator over the shared empty list, handed out whenever listIterator is called
        // on an empty list so that no e7 is allocated.
        b = new e7(zzev.f, 0);
    }

    @Override
    public final l7 a_6() {
        return listIterator(0);
    }

    @Override
    public final boolean contains(@Nullable Object target) {
        return indexOf(target) >= 0;
    }

    @Override
    @Deprecated
    public final boolean addAll(int index, Collection newElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void add(int index, Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int e(Object[] dst, int offset) {
        // Copies get(0)..get(size-1) into dst starting at offset and returns the next free slot;
        // size 3 at offset 2 fills slots 2..4 and returns 5.
        int listSize = size();
        for (int i = 0; i < listSize; i++) {
            dst[offset + i] = get(i);
        }
        return offset + listSize;
    }

    @Override
    public final m7 listIterator(int index) {
        v6_2.b(index, size(), "index");
        return isEmpty() ? zzeo.b : new e7(this, index);
    }

    @Override
    public final boolean equals(@Nullable Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof List) {
            List that = (List) object;
            int size = size();
            if (size != that.size()) {
                return false;
            }
            // A RandomAccess list is read by index. Any other list is walked with an iterator, and
            // the final check fails if the other list still has elements left.
            if (that instanceof RandomAccess) {
                for (int i = 0; i < size; i++) {
                    if (!u6_2.a(get(i), that.get(i))) {
                        return false;
                    }
                }
                return true;
            }
            Iterator theseIt = iterator();
            Iterator thoseIt = that.iterator();
            while (theseIt.hasNext()) {
                if (!thoseIt.hasNext() || !u6_2.a(theseIt.next(), thoseIt.next())) {
                    return false;
                }
            }
            return !thoseIt.hasNext();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hash = 1;
        int n = size();
        for (int i = 0; i < n; i++) {
            // Same formula as List.hashCode. For elements hashing to 5 and 7: (31*1+5)*31+7 =
            // 1123.
            hash = get(i).hashCode() + (hash * 31);
        }
        return hash;
    }

    @Override
    public final int indexOf(@Nullable Object target) {
        // A null target is reported absent without scanning, so contains(null) is false.
        if (target == null) {
            return -1;
        }
        int i = 0;
        int size = size();
        while (true) {
            if (i >= size) {
                return -1;
            }
            if (target.equals(get(i))) {
                return i;
            }
            i++;
        }
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final int lastIndexOf(@Nullable Object target) {
        if (target == null) {
            return -1;
        }
        // Scans backward from the end. If nothing matches, i stops at -1, which is also the
        // not-found result.
        int i = size() - 1;
        while (i >= 0 && !target.equals(get(i))) {
            i--;
        }
        return i;
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    @Deprecated
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public zzeo subList(int fromIndex, int toIndex) {
        v6_2.c(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        // A full-range request such as subList(0, size()) returns this list itself instead of a
        // view.
        if (length == size()) {
            return this;
        }
        return length == 0 ? zzev.f : new zzen(this, fromIndex, length);
    }

    /**
     * Wraps contents with length in a zzev; length zero returns the shared zzev.f instead of a new
     * object.
     */
    public static zzeo g(Object[] contents, int length) {
        if (length == 0) {
            return zzev.f;
        }
        return new zzev(contents, length);
    }
}
