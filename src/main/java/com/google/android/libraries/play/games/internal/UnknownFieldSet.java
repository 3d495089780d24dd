/*
 * Holds protocol buffer fields as tag and value pairs in two parallel arrays, kept in the order
 * they were added, and can write, size, print, compare and hash them. Values are Long for wire
 * types 0 and 1, zzmg for 2, a nested UnknownFieldSet for 3 and Integer for 5; any other type
 * makes writeTo and getSerializedSize throw. addField and mergeFrom grow the arrays through
 * ensureCapacity and need the set to be mutable, a state that makeImmutable ends. The shared
 * default instance is empty and immutable, while newInstance, concat and the no-argument
 * constructor give mutable sets.
 */
package com.google.android.libraries.play.games.internal;

import java.io.IOException;
import java.util.Arrays;

public final class UnknownFieldSet {
    /**
     * Because this instance is immutable, addField on it throws, and mergeFrom throws for any
     * non-empty other.
     */
    public static final UnknownFieldSet defaultInstance = new UnknownFieldSet(0, new int[0], new Object[0], false);
    public int count;
    /**
     * Stays -1 until a size method caches a total; getMessageSetSize and getSerializedSize both
     * read and fill this one field.
     */
    public int memoizedSize;
    public boolean mutable;
    /**
     * Only the first count slots of tags and values hold entries; the remaining slots are spare
     * capacity.
     */
    public int[] tags;
    public Object[] values;

    public UnknownFieldSet() {
        this.memoizedSize = -1;
        this.count = 0;
        this.tags = new int[8];
        this.values = new Object[8];
        this.mutable = true;
    }

    public final void addField(int tag, Object value) {
        checkMutable();
        // Growing first guarantees that the slot at index count exists before it is written.
        ensureCapacity(this.count + 1);
        int[] tags = this.tags;
        int count = this.count;
        tags[count] = tag;
        this.values[count] = value;
        this.count = count + 1;
    }

    public final void checkMutable() {
        if (!this.mutable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof UnknownFieldSet)) {
            return false;
        }
        UnknownFieldSet other = (UnknownFieldSet) obj;
        // Only the first count entries are compared, tags first and then values, so spare capacity
        // never affects equality.
        if (this.count != other.count) {
            return false;
        }
        int[] tags = this.tags;
        int[] otherTags = other.tags;
        int i = 0;
        while (true) {
            int count = this.count;
            if (i >= count) {
                Object[] values = this.values;
                Object[] otherValues = other.values;
                int valueCount = this.count;
                for (int j = 0; j < valueCount; j++) {
                    if (!values[j].equals(otherValues[j])) {
                        return false;
                    }
                }
                return true;
            } else if (tags[i] != otherTags[i]) {
                return false;
            } else {
                i++;
            }
        }
    }

    public final void writeValuesTo(zh writer) throws IOException {
        for (int i = 0; i < this.count; i++) {
            // zzv gets the field number with the wire type shifted off, together with the raw
            // value.
            writer.zzv(this.tags[i] >>> 3, this.values[i]);
        }
    }

    // The low three bits of a tag hold the wire type, the rest the field number.
    public final void writeTo(zh writer) throws IOException {
        if (this.count != 0) {
            for (int i = 0; i < this.count; i++) {
                int tag = this.tags[i];
                Object value = this.values[i];
                // For tag 42, wireType is 42 & 7 = 2 and fieldNumber is 42 >>> 3 = 5, so the value
                // is written as zzmg under field 5.
                int wireType = tag & 7;
                int fieldNumber = tag >>> 3;
                if (wireType == 0) {
                    writer.zzc(fieldNumber, (Long) value);
                } else if (wireType == 1) {
                    writer.zzj(fieldNumber, (Long) value);
                } else if (wireType == 2) {
                    writer.c(fieldNumber, (zzmg) value);
                } else if (wireType != 3) {
                    if (wireType == 5) {
                        writer.zzk(fieldNumber, (Integer) value);
                    } else {
                        throw new RuntimeException(new zznv("Protocol message tag had invalid wire type."));
                    }
                } else {
                    // A group is bracketed by zzt and zzu with the same field number, and the
                    // nested set writes its own entries in between.
                    writer.zzt(fieldNumber);
                    ((UnknownFieldSet) value).writeTo(writer);
                    writer.zzu(fieldNumber);
                }
            }
        }
    }

    // Size when every value is written as a message set item holding bytes.
    public final int getMessageSetSize() {
        int memoized = this.memoizedSize;
        if (memoized != -1) {
            return memoized;
        }
        int total = 0;
        for (int i = 0; i < this.count; i++) {
            int fieldNumber = this.tags[i] >>> 3;
            // Every value is cast to zzmg here, so this size holds only for sets whose values are
            // all zzmg.
            zzmg bytes = (zzmg) this.values[i];
            int itemTagSize = me.G(8);
            int length = bytes.c();
            // itemTagSize counts twice per value, and the length appears both through me.G(length)
            // and as the raw byte count.
            total += itemTagSize + itemTagSize + me.G(16) + me.G(fieldNumber) + me.G(24) + me.G(length) + length;
        }
        this.memoizedSize = total;
        return total;
    }

    @Override
    public final int hashCode() {
        int valuesHash = 17;
        // 527 is 17 * 31, so countHash equals 17 * 31 + count; for an empty set, partial is (527 *
        // 31 + 17) * 31 and valuesHash stays 17. Like equals, this reads only the first count
        // entries, so equal sets hash alike.
        int countHash = this.count + 527;
        int[] tags = this.tags;
        int tagsHash = 17;
        for (int i = 0; i < this.count; i++) {
            tagsHash = (tagsHash * 31) + tags[i];
        }
        int partial = ((countHash * 31) + tagsHash) * 31;
        Object[] values = this.values;
        int count = this.count;
        for (int i = 0; i < count; i++) {
            valuesHash = (valuesHash * 31) + values[i].hashCode();
        }
        return partial + valuesHash;
    }

    public final int getSerializedSize() {
        int size;
        int memoized = this.memoizedSize;
        if (memoized != -1) {
            return memoized;
        }
        int total = 0;
        for (int i = 0; i < this.count; i++) {
            int tag = this.tags[i];
            int fieldNumber = tag >>> 3;
            int wireType = tag & 7;
            if (wireType == 0) {
                long value = (Long) this.values[i];
                size = me.G(fieldNumber << 3) + me.a(value);
            } else if (wireType == 1) {
                ((Long) this.values[i]).longValue();
                // Types 1 and 5 add fixed widths of 8 and 4 after the tag, while the cast and
                // unboxing still throw if a value has the wrong class.
                size = me.G(fieldNumber << 3) + 8;
            } else if (wireType == 2) {
                zzmg bytes = (zzmg) this.values[i];
                int tagSize = me.G(fieldNumber << 3);
                int length = bytes.c();
                size = tagSize + (me.G(length) + length);
            } else if (wireType != 3) {
                if (wireType == 5) {
                    ((Integer) this.values[i]).intValue();
                    size = me.G(fieldNumber << 3) + 4;
                } else {
                    // Here the same zznv is wrapped in an IllegalStateException, where writeTo
                    // wraps it in a RuntimeException.
                    throw new IllegalStateException(new zznv("Protocol message tag had invalid wire type."));
                }
            } else {
                // A group counts its tag twice, once to open and once to close, plus the nested
                // set's own size.
                size = me.G(fieldNumber << 3) + me.G(fieldNumber << 3) + ((UnknownFieldSet) this.values[i]).getSerializedSize();
            }
            total += size;
        }
        this.memoizedSize = total;
        return total;
    }

    public final void appendTo(StringBuilder builder, int indent) {
        for (int i = 0; i < this.count; i++) {
            // Each entry gets its own rg.b call keyed by its field number as text, so repeated
            // field numbers are passed separately and in order.
            rg.b(builder, indent, String.valueOf(this.tags[i] >>> 3), this.values[i]);
        }
    }

    public final UnknownFieldSet mergeFrom(UnknownFieldSet other) {
        // Any empty other equals the default, so merging it returns this untouched and skips the
        // mutability check.
        if (other.equals(defaultInstance)) {
            return this;
        }
        checkMutable();
        int newCount = this.count + other.count;
        ensureCapacity(newCount);
        // other's entries are appended after this set's, keeping both orders; the value references
        // are shared rather than cloned.
        System.arraycopy(other.tags, 0, this.tags, this.count, other.count);
        System.arraycopy(other.values, 0, this.values, this.count, other.count);
        this.count = newCount;
        return this;
    }

    // Grows by half the current count, to at least the requested size and never below 8.
    public final void ensureCapacity(int minCapacity) {
        int[] tags = this.tags;
        if (minCapacity > tags.length) {
            int count = this.count;
            // With count 10 and minCapacity 11 over a length-10 array, grown is 15, so both arrays
            // become 15 long; with count 0 and minCapacity 1, grown is 0 and the floor of 8 wins.
            int grown = count + count / 2;
            if (grown >= minCapacity) {
                minCapacity = grown;
            }
            if (minCapacity < 8) {
                minCapacity = 8;
            }
            this.tags = Arrays.copyOf(tags, minCapacity);
            this.values = Arrays.copyOf(this.values, minCapacity);
        }
    }

    public final void makeImmutable() {
        // Once mutable is false, checkMutable makes addField and mergeFrom throw
        // UnsupportedOperationException.
        if (this.mutable) {
            this.mutable = false;
        }
    }

    /**
     * Takes the arrays as given, without copying, so count must not exceed their length and the
     * caller must not reuse them.
     */
    public UnknownFieldSet(int count, int[] tags, Object[] values, boolean mutable) {
        this.memoizedSize = -1;
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.mutable = mutable;
    }

    public static UnknownFieldSet concat(UnknownFieldSet first, UnknownFieldSet second) {
        int total = first.count + second.count;
        // Builds new arrays of the combined length and places second's entries after first's, so
        // neither input changes and the result is mutable.
        int[] tags = Arrays.copyOf(first.tags, total);
        System.arraycopy(second.tags, 0, tags, first.count, second.count);
        Object[] values = Arrays.copyOf(first.values, total);
        System.arraycopy(second.values, 0, values, first.count, second.count);
        return new UnknownFieldSet(total, tags, values, true);
    }

    public static UnknownFieldSet getDefaultInstance() {
        return defaultInstance;
    }

    public static UnknownFieldSet newInstance() {
        // Unlike the shared default, each call returns a fresh mutable set with room for eight
        // fields.
        return new UnknownFieldSet(0, new int[8], new Object[8], true);
    }
}
