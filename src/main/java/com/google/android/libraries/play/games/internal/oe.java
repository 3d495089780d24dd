/*
 * Stores doubles unboxed in the growable array b, with c counting the live elements. They are
 * exposed through boxed List methods and through the primitive accessors b(int) and c(double).
 * add, addAll, c, remove, removeRange and set each call a() before changing anything. e(i) checks
 * indices against c, not the array length, and f(i) builds the exception message. Growth follows d
 * (half plus one, floor 10), except addAll, which grows to the exact sum. zzg returns a larger
 * mutable copy, and zzh reserves capacity in place.
 */
package com.google.android.libraries.play.games.internal;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

public final class oe extends zd implements RandomAccess, lf, xg {
    /**
     * Shared zero-length array. Lists built on it gain a 10-slot array on the first append, since
     * d(0) is 10.
     */
    public static final double[] d = new double[0];
    /**
     * b.length is the capacity; only indices below c hold live values.
     */
    public double[] b;
    public int c;

    static {
        new oe(d, 0, false);
    }

    public oe() {
        this(d, 0, true);
    }

    // Grows a capacity by half plus one, never below 10.
    public static int d(int i) {
        // For example, 10 gives 16 and 16 gives 25, while 0 or 4 give 10 because 1 and 7 fall
        // below the floor.
        return Math.max(((i * 3) / 2) + 1, 10);
    }

    @Override
    public final void add(int i, Object element) {
        double value = (Double) element;
        a();
        if (i < 0 || i > this.c) {
            throw new IndexOutOfBoundsException(f(i));
        }
        double[] elements = this.b;
        // With spare room, the tail from i shifts right by one in place. Otherwise it is copied
        // into a grown array that leaves slot i open. Example: [1,2,3] with add(1, 9) becomes
        // [1,9,2,3].
        if (this.c < elements.length) {
            System.arraycopy(elements, i, elements, i + 1, this.c - i);
        } else {
            double[] grown = new double[d(elements.length)];
            System.arraycopy(this.b, 0, grown, 0, i);
            System.arraycopy(this.b, i, grown, i + 1, this.c - i);
            this.b = grown;
        }
        this.b[i] = value;
        this.c++;
        modCount++;
    }

    @Override
    public final boolean add(Object element) {
        c((Double) element);
        return true;
    }

    @Override
    public final boolean addAll(Collection collection) {
        a();
        byte[] bytes = vf.b;
        Objects.requireNonNull(collection);
        // Other collections go through the superclass; an oe source is copied as one raw array
        // block.
        if (!(collection instanceof oe)) {
            return super.addAll(collection);
        }
        oe other = (oe) collection;
        int otherSize = other.c;
        if (otherSize == 0) {
            return false;
        }
        int size = this.c;
        // The sum is checked before it is formed, so newSize cannot wrap to a negative value.
        if (Integer.MAX_VALUE - size < otherSize) {
            throw new OutOfMemoryError();
        }
        int newSize = size + otherSize;
        double[] elements = this.b;
        // Grows to exactly newSize here rather than using the d rule.
        if (newSize > elements.length) {
            this.b = Arrays.copyOf(elements, newSize);
        }
        System.arraycopy(other.b, 0, this.b, this.c, other.c);
        this.c = newSize;
        modCount++;
        return true;
    }

    public final void c(double value) {
        a();
        int size = this.c;
        double[] elements = this.b;
        // A full array is replaced by one of d(length) slots before the value goes into index c.
        if (size == elements.length) {
            double[] grown = new double[d(elements.length)];
            System.arraycopy(this.b, 0, grown, 0, this.c);
            this.b = grown;
        }
        double[] target = this.b;
        int index = this.c;
        this.c = index + 1;
        target[index] = value;
    }

    @Override
    public final boolean contains(Object element) {
        if (indexOf(element) != -1) {
            return true;
        }
        return false;
    }

    @Override
    public final Object get(int i) {
        e(i);
        return Double.valueOf(this.b[i]);
    }

    public final double b(int i) {
        e(i);
        return this.b[i];
    }

    @Override
    public final lf zzg(int i) {
        // Returns a mutable copy with capacity i that keeps the current c; any i below c is
        // rejected. Example: c=3 and i=8 give an 8-slot array holding the first three values. i=0
        // passes only when c is 0, and then the shared empty array is reused.
        if (i >= this.c) {
            double[] copy = i == 0 ? d : Arrays.copyOf(this.b, i);
            oe copyList = new oe(copy, this.c, true);
            return copyList;
        }
        throw new IllegalArgumentException();
    }

    public final String f(int i) {
        return be.a(this.c, i, (byte) 13, "Index:", ", Size:");
    }

    @Override
    public final Object remove(int i) {
        a();
        e(i);
        double[] elements = this.b;
        double removed = elements[i];
        int size = this.c;
        // Removing the last element needs no shift; otherwise the tail moves left over slot i.
        if (i < size - 1) {
            System.arraycopy(elements, i + 1, elements, i, (size - i) - 1);
        }
        this.c--;
        modCount++;
        return Double.valueOf(removed);
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        a();
        // Only the order of the two indices is checked here; indices outside 0..c make
        // System.arraycopy throw. Example: c=5 and removeRange(1,3) copy elements 3 and 4 into
        // slots 1 and 2, leaving c=3.
        if (toIndex >= fromIndex) {
            double[] elements = this.b;
            System.arraycopy(elements, toIndex, elements, fromIndex, this.c - toIndex);
            this.c -= toIndex - fromIndex;
            modCount++;
            return;
        }
        throw new IndexOutOfBoundsException("toIndex < fromIndex");
    }

    @Override
    public final Object set(int i, Object element) {
        double value = (Double) element;
        a();
        e(i);
        double[] elements = this.b;
        // The size is unchanged, so modCount is left alone here.
        double previous = elements[i];
        elements[i] = value;
        return Double.valueOf(previous);
    }

    @Override
    public final int size() {
        return this.c;
    }

    @Override
    public final int indexOf(Object element) {
        // Compares with ==, so NaN is never found and 0.0 matches -0.0. equals below compares bit
        // patterns instead, so contains and equals can disagree on these values. Arguments that
        // are not Double give -1.
        if (element instanceof Double) {
            double value = (Double) element;
            int size = this.c;
            for (int index = 0; index < size; index++) {
                if (this.b[index] == value) {
                    return index;
                }
            }
        }
        return -1;
    }

    public final void e(int i) {
        if (i >= 0 && i < this.c) {
            return;
        }
        throw new IndexOutOfBoundsException(f(i));
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof oe)) {
            return super.equals(other);
        }
        oe otherList = (oe) other;
        if (this.c != otherList.c) {
            return false;
        }
        double[] otherElements = otherList.b;
        for (int index = 0; index < this.c; index++) {
            // Comparing bit patterns makes NaN equal NaN and keeps 0.0 apart from -0.0.
            if (Double.doubleToLongBits(this.b[index]) != Double.doubleToLongBits(otherElements[index])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = 1;
        for (int index = 0; index < this.c; index++) {
            long doubleToLongBits = Double.doubleToLongBits(this.b[index]);
            byte[] bytes = vf.b;
            // Each step folds in the Double.hashCode of the element, matching the java.util.List
            // hashCode formula over boxed Doubles.
            hash = (hash * 31) + ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32)));
        }
        return hash;
    }

    public final void zzh(int i) {
        double[] elements = this.b;
        // Ensures a capacity of at least i without touching c or modCount. An empty array jumps
        // straight to max(i, 10); otherwise d is applied until the length is large enough.
        // Example: length 10 and i=20 grow 10 to 16 to 25.
        if (i <= elements.length) {
            return;
        }
        if (elements.length != 0) {
            int length = elements.length;
            while (length < i) {
                length = d(length);
            }
            this.b = Arrays.copyOf(this.b, length);
            return;
        }
        this.b = new double[Math.max(i, 10)];
    }

    /**
     * Takes the given array as storage without copying it; size must not exceed its length.
     */
    public oe(double[] elements, int size, boolean mutable) {
        super(mutable);
        this.b = elements;
        this.c = size;
    }
}
