/*
 * Collects settings keyed by q8 into two maps around a fixed r9 set at construction. Non-repeating
 * keys map to the shared r9 e in a, and repeating keys map to the shared q9 f in b. An optional q9
 * handler d starts null and is set through a. c() hands this object to a new p9, and the accessors
 * expose the maps and handlers directly rather than copies.
 */
package com.google.android.libraries.play.games.internal;

import java.util.HashMap;
import java.util.Map;

public final class o9 {
    public static final r9 e = new m9();
    public static final q9 f = new n9();
    public q9 d = null;
    public final Map a = new HashMap();
    public final Map b = new HashMap();
    public final r9 c;

    public o9(r9 valueType, byte[] marker) {
        this.c = valueType;
    }

    /**
     * Stores the handler and returns this, so calls can be chained.
     */
    public final o9 a(q9 iteratorHandler) {
        this.d = iteratorHandler;
        return this;
    }

    // Repeating keys are kept in b, all others in a.
    public final void b(q8 fieldKey) {
        tb.a(fieldKey, "key");
        if (!fieldKey.f()) {
            r9 valueType = e;
            tb.a(fieldKey, "key");
            // Each key is removed from the other map before insertion, so one call leaves it in at
            // most one of a and b. Adding the same key again replaces its entry.
            this.b.remove(fieldKey);
            this.a.put(fieldKey, valueType);
            return;
        }
        q9 iteratorHandler = f;
        tb.a(fieldKey, "key");
        // This check always passes on this path, because the branch above returned whenever f()
        // was false.
        tb.b(fieldKey.f(), "key must be repeating");
        this.a.remove(fieldKey);
        this.b.put(fieldKey, iteratorHandler);
    }

    public final r9 f() {
        return this.c;
    }

    public final Map d() {
        return this.a;
    }

    public final Map e() {
        return this.b;
    }

    public final q9 g() {
        return this.d;
    }

    public final s9 c() {
        return new p9(this, null);
    }
}
