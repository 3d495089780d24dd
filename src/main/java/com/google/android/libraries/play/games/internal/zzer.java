/*
 * Immutable map base: put, putAll, remove and clear throw, and subclasses supply get, size and the
 * three views through b(), c() and e(). On first call, entrySet, keySet and values each build
 * their view and cache it in a, b or c, so later calls return the same object. containsKey and
 * getOrDefault both treat a null result from get as absent, so a key mapped to null counts as
 * missing.
 */
package com.google.android.libraries.play.games.internal;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import nullness.Nullable;

public abstract class zzer implements Map, Serializable {
    /**
     * View caches, filled on first request. Because they are transient, a deserialized map starts
     * with nulls and rebuilds each view when first asked for it.
     */
    @Nullable
    public transient zzet b;
    @Nullable
    public transient zzet a;
    @Nullable
    public transient zzek c;

    @Override
    @Nullable
    public abstract Object get(@Nullable Object key);

    public abstract zzet b();

    @Override
    public final zzet entrySet() {
        zzet result = this.a;
        if (result == null) {
            result = b();
            this.a = result;
        }
        return result;
    }

    @Override
    @Deprecated
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean containsKey(@Nullable Object key) {
        return get(key) != null;
    }

    @Override
    public final boolean containsValue(@Nullable Object value) {
        // Searches the cached values view, so the cost and matching rule are those of that zzek's
        // contains.
        return values().contains(value);
    }

    public abstract zzek e();

    @Override
    public final zzek values() {
        zzek result = this.c;
        if (result == null) {
            result = e();
            this.c = result;
        }
        return result;
    }

    @Override
    public final boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof Map) {
            // Compares entry sets, so any Map holding the same mappings is equal whatever its
            // class.
            return entrySet().equals(((Map) object).entrySet());
        }
        return false;
    }

    @Override
    @Nullable
    public final Object getOrDefault(@Nullable Object key, @Nullable Object defaultValue) {
        Object result = get(key);
        return result != null ? result : defaultValue;
    }

    @Override
    public final int hashCode() {
        return k7.a(entrySet());
    }

    @Override
    public final boolean isEmpty() {
        return size() == 0;
    }

    public abstract zzet c();

    @Override
    public final Set keySet() {
        zzet result = this.b;
        if (result == null) {
            result = c();
            this.b = result;
        }
        return result;
    }

    @Override
    @Nullable
    @Deprecated
    public final Object put(Object key, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void putAll(Map map) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Nullable
    @Deprecated
    public final Object remove(@Nullable Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String toString() {
        int size = size();
        // size() is supplied by subclasses, and a negative count is rejected before it is used to
        // size the buffer.
        if (size < 0) {
            throw new IllegalArgumentException("size cannot be negative but was: " + size);
        }
        // Reserves 8 characters per entry, capped at 2^30; 10 entries reserve 80. The long
        // multiply keeps a huge size from overflowing before the cap applies.
        StringBuilder sb = new StringBuilder((int) Math.min((long) size * 8, 1073741824L));
        boolean needsComma = false;
        sb.append('{');
        // Entries print as key=value separated by ", ", giving for example {a=1, b=2}; an empty
        // map prints {}.
        for (Object item : entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            if (needsComma) {
                sb.append(", ");
            }
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
            needsComma = true;
        }
        sb.append('}');
        return sb.toString();
    }
}
