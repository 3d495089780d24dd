/*
 * Maps String keys to slices of values, all packed into one Object array plus an int offset table.
 * Key entries come first, and each key's values follow as a contiguous slice exposed through
 * ArraySliceSet. The merging constructor writes values after room reserved for the largest
 * possible key count and then closes the gap. hashCode and toString are computed once by
 * AbstractMap and then cached.
 */
package com.google.android.libraries.play.games.internal;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SortedFieldMap extends AbstractMap {
    public static final Comparator KEY_ORDER = new KeyOrderComparator();
    /**
     * Created by the field initializer, before either constructor assigns values and offsets.
     * entrySet() returns this one object.
     */
    public final Set entries = new ArraySliceSet(this, -1);
    public Integer cachedHashCode = null;
    public String cachedString = null;
    // Entries fill the front of the array, value slices follow; offsets[0] is where values start.
    public final Object[] values;
    /**
     * For key k, the values occupy offsets[k] up to offsets[k + 1]. After construction, offsets[0]
     * also equals the number of keys.
     */
    public final int[] offsets;

    // Merges both maps; values of a key present in both are merged in value order.
    public SortedFieldMap(final SortedFieldMap first, final SortedFieldMap second) {
        // valueEnd starts at the combined key count of both maps, the most keys the result can
        // have, so values are first written after that many reserved entry slots.
        int valueEnd = first.size() + second.size();
        // When size() counts keys, offsets[size()] is where a map's last slice ends, which is its
        // used array length, so this sum bounds the merged length.
        int capacity = first.offsets[first.size()] + second.offsets[second.size()];
        int offsetCapacity = valueEnd + 1;
        Object[] array = new Object[capacity];
        int[] ends = new int[offsetCapacity];
        ends[0] = valueEnd;
        Map.Entry firstEntry = first.getEntry(0);
        Map.Entry secondEntry = second.getEntry(0);
        int keyCount = 0;
        int firstIndex = 0;
        int secondIndex = 0;
        // Two-way merge by key. getEntry returns null past a map's last key, and a null side
        // forces the order toward the other map.
        while (firstEntry != null || secondEntry != null) {
            int nextKeyCount = keyCount + 1;
            int order;
            if (firstEntry == null) {
                order = 1;
            } else if (secondEntry == null) {
                order = -1;
            } else {
                order = 0;
            }
            if (order == 0) {
                // Keys are compared as Strings with compareTo, so both inputs must already be
                // sorted that way.
                order = ((String) firstEntry.getKey()).compareTo((String) secondEntry.getKey());
                if (order == 0) {
                    secondIndex++;
                    firstIndex++;
                    array[keyCount] = makeEntry((String) firstEntry.getKey(), keyCount);
                    ArraySliceSet firstValues = (ArraySliceSet) firstEntry.getValue();
                    ArraySliceSet secondValues = (ArraySliceSet) secondEntry.getValue();
                    int secondPos = 0;
                    int firstPos = 0;
                    // Example: two values on each side with one pair comparing equal write three
                    // values. An equal pair writes second's value once and advances both
                    // positions.
                    while (firstPos < firstValues.end() - firstValues.start() || secondPos < secondValues.end() - secondValues.start()) {
                        int valueOrder;
                        if (firstPos == firstValues.end() - firstValues.start()) {
                            valueOrder = 1;
                        } else if (secondPos == secondValues.end() - secondValues.start()) {
                            valueOrder = -1;
                        } else {
                            valueOrder = 0;
                        }
                        if (valueOrder == 0) {
                            int state = ValueOrder.STATE;
                            Object left = firstValues.elementAt(firstPos);
                            Object right = secondValues.elementAt(secondPos);
                            valueOrder = ValueOrder.comparator().compare(left, right);
                        }
                        Object value;
                        if (valueOrder < 0) {
                            value = firstValues.elementAt(firstPos);
                            firstPos++;
                        } else {
                            int nextSecondPos = secondPos + 1;
                            value = secondValues.elementAt(secondPos);
                            if (valueOrder == 0) {
                                firstPos++;
                            }
                            secondPos = nextSecondPos;
                        }
                        int nextValueEnd = valueEnd + 1;
                        array[valueEnd] = value;
                        valueEnd = nextValueEnd;
                    }
                    ends[nextKeyCount] = valueEnd;
                    firstEntry = first.getEntry(firstIndex);
                    secondEntry = second.getEntry(secondIndex);
                    keyCount = nextKeyCount;
                    continue;
                }
            }
            if (order < 0) {
                firstIndex++;
                valueEnd = copyEntry(firstEntry, keyCount, valueEnd, array, ends);
                firstEntry = first.getEntry(firstIndex);
            } else {
                secondIndex++;
                valueEnd = copyEntry(secondEntry, keyCount, valueEnd, array, ends);
                secondEntry = second.getEntry(secondIndex);
            }
            keyCount = nextKeyCount;
        }
        // Example: merging {a} with {a, b} reserves 3 entry slots but uses only 2, so gap is 1.
        // Every offset then drops by 1, and the values move down one slot to follow the entries.
        int valueStart = ends[0];
        int gap = valueStart - keyCount;
        if (gap != 0) {
            for (int k = 0; k <= keyCount; k++) {
                ends[k] -= gap;
            }
            int length = ends[keyCount];
            int valueCount = length - keyCount;
            Object[] trimmed;
            // A smaller array is allocated only when shouldTrim finds the spare room large.
            // Otherwise values shift within the same array, and System.arraycopy handles the
            // overlapping ranges correctly.
            if (shouldTrim(capacity, length)) {
                trimmed = new Object[length];
                System.arraycopy(array, 0, trimmed, 0, keyCount);
            } else {
                trimmed = array;
            }
            System.arraycopy(array, valueStart, trimmed, keyCount, valueCount);
            array = trimmed;
        }
        values = array;
        // ends[0] now equals keyCount, so the offset table needs keyCount + 1 slots. It is copied
        // shorter only when shouldTrim agrees.
        int offsetLength = ends[0] + 1;
        offsets = shouldTrim(offsetCapacity, offsetLength) ? Arrays.copyOf(ends, offsetLength) : ends;
    }

    /**
     * An empty list yields an empty values array and offsets {0}, which is a map with no keys.
     */
    public SortedFieldMap(final List list) {
        final Iterator iterator = list.iterator();
        if (iterator.hasNext()) {
            TagEntry entry = (TagEntry) iterator.next();
            throw null;
        }
        final int size = list.size();
        Object[] copy = new Object[size];
        final int[] array = new int[1];
        final Iterator iterator2 = list.iterator();
        if (iterator2.hasNext()) {
            TagEntry entry = (TagEntry) iterator2.next();
            throw null;
        }
        array[0] = 0;
        this.values = shouldTrim(size, 0) ? Arrays.copyOf(copy, 0) : copy;
        this.offsets = array;
    }

    public static Comparator comparator() {
        return SortedFieldMap.KEY_ORDER;
    }

    /**
     * Copies the entry's slice from start() to end() out of its owner's array to valueEnd. It then
     * stores a fresh entry for the key at keyIndex, records the new end in ends[keyIndex + 1] and
     * returns that end.
     */
    public final int copyEntry(final Map.Entry entry, final int keyIndex, final int valueEnd, final Object[] array, final int[] ends) {
        final ArraySliceSet slice = (ArraySliceSet) entry.getValue();
        final int count = slice.end() - slice.start();
        System.arraycopy(slice.owner.values, slice.start(), array, valueEnd, count);
        array[keyIndex] = makeEntry((String) entry.getKey(), keyIndex);
        final int newEnd = valueEnd + count;
        ends[keyIndex + 1] = newEnd;
        return newEnd;
    }

    /**
     * Entry slots end at offsets[0], so any index from there on yields null, and that null ends
     * the merge loop.
     */
    public final Map.Entry getEntry(final int n) {
        if (n < this.offsets[0]) {
            return (Map.Entry) this.values[n];
        }
        return null;
    }

    /**
     * The new entry's value is an ArraySliceSet over this map for key index n, not over the map
     * the key came from.
     */
    public final Map.Entry makeEntry(final String s, final int n) {
        return new AbstractMap.SimpleImmutableEntry<>(s, new ArraySliceSet(this, n));
    }

    /**
     * True when n exceeds 16 and n2 is under 90% of n. For example, n = 20 trims for n2 = 17 (180
     * > 170) but not for n2 = 18 (180 > 180 is false).
     */
    public static boolean shouldTrim(final int n, final int n2) {
        return n > 16 && n * 9 > n2 * 10;
    }

    public final Object[] getValues() {
        return this.values;
    }

    public final int[] getOffsets() {
        return this.offsets;
    }

    @Override
    public final Set entrySet() {
        return this.entries;
    }

    @Override
    public final int hashCode() {
        // Computed by AbstractMap from the entries on the first call and reused afterwards; a null
        // field means it has not been computed yet.
        if (this.cachedHashCode == null) {
            this.cachedHashCode = super.hashCode();
        }
        return this.cachedHashCode;
    }

    @Override
    public final String toString() {
        if (this.cachedString == null) {
            this.cachedString = super.toString();
        }
        return this.cachedString;
    }
}
