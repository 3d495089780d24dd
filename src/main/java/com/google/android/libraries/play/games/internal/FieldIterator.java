/*
 * Walks a SortedArrayMap's entries in two phases: first the array entries by index, then the
 * overflow map's entries through one lazily created iterator. position keeps counting across both
 * phases, so once it reaches getNumArrayEntries() it tells remove() that the overflow phase is
 * active.
 */
package com.google.android.libraries.play.games.internal;

import java.util.Iterator;
import java.util.Map;

public final class FieldIterator implements Iterator {
    public int position;
    public final SortedArrayMap owner;
    public boolean exhausted;
    public Iterator entryIterator;

    public FieldIterator(final SortedArrayMap owner, final byte[] array) {
        this.owner = owner;
        this.position = -1;
    }

    /**
     * Created on first use and then reused, so overflow iteration resumes where the previous
     * next() stopped.
     */
    public final Iterator getEntryIterator() {
        if (this.entryIterator == null) {
            this.entryIterator = this.owner.getOverflowEntries().entrySet().iterator();
        }
        return this.entryIterator;
    }

    @Override
    public final boolean hasNext() {
        if (this.position + 1 < this.owner.getNumArrayEntries()) {
            return true;
        }
        if (!this.owner.getOverflowEntries().isEmpty()) {
            if (this.getEntryIterator().hasNext()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object next() {
        this.exhausted = true;
        final int n = this.position + 1;
        this.position = n;
        return (n < this.owner.getNumArrayEntries()) ? (ArrayEntry) this.owner.getEntryArray()[n] : (Map.Entry) this.getEntryIterator().next();
    }

    @Override
    public final void remove() {
        // The flag is set by next() and cleared here, so a second remove() with no new next()
        // between throws.
        if (!this.exhausted) {
            throw new IllegalStateException("remove() was called before next()");
        }
        this.exhausted = false;
        this.owner.checkMutable();
        final int position = this.position;
        if (position < this.owner.getNumArrayEntries()) {
            // Stepping back one makes the following next() read this same index again once the
            // entry there is removed.
            this.position = position - 1;
            this.owner.removeArrayEntryAt(position);
        }
        else {
            this.getEntryIterator().remove();
        }
    }
}
