/*
 * Collects non-null items and freezes them into a FrozenList. It picks a shared empty list, a
 * singleton list or an array-backed list according to how many items were added.
 */
package com.google.android.libraries.play.games.internal;

import java.util.Objects;

public final class ImmutableListBuilder extends BaseBuilder {
    public ImmutableListBuilder() {
        super(4);
    }

    public final FrozenList build() {
        // Example: zero items return the existing ArrayFrozenList.EMPTY, one item gives a
        // SingletonFrozenList, and three items go through FrozenList.wrapArray(3, contents).
        switch (this.size) {
            default: {
                final FrozenList list = FrozenList.wrapArray(this.size, this.contents);
                this.size = list.size();
                this.forceCopy = true;
                return list;
            }
            case 0: {
                return ArrayFrozenList.EMPTY;
            }
            case 1: {
                final Object[] contents = this.contents;
                final Object o = contents[0];
                Objects.requireNonNull(o);
                return new SingletonFrozenList(o);
            }
        }
    }

    public final ImmutableListBuilder addItem(final Object o) {
        // A null item throws NullPointerException before anything is appended. add below follows
        // the same rule.
        Objects.requireNonNull(o);
        super.append(o);
        return this;
    }

    @Override
    public final CollectionBuilder add(final Object o) {
        Objects.requireNonNull(o);
        super.append(o);
        return this;
    }

    public final ImmutableListBuilder addAllItems(final Iterable iterable) {
        Objects.requireNonNull(iterable);
        super.appendAll(iterable);
        return this;
    }
}
