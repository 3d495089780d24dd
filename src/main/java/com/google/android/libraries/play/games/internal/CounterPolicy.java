/*
 * acquire returns null when the metadata table has no c8.b limit. Otherwise it bumps the counter
 * of the CounterPolicy obtained from factory.b and returns that policy once the count reaches the
 * limit, or v8.a before then.
 */
package com.google.android.libraries.play.games.internal;

import java.util.concurrent.atomic.AtomicLong;

public final class CounterPolicy extends v8 {
    public static final l8 factory = new o7();
    // Starts above any int limit so the first check fires.
    public final AtomicLong counter = new AtomicLong(2147483647L);

    public static v8 acquire(l9 metadataTable, j8 timeSource) {
        Integer limit = (Integer) metadataTable.d(c8.b);
        if (limit == null) {
            return null;
        }
        CounterPolicy counterPolicy = (CounterPolicy) factory.b(timeSource, metadataTable);
        if (counterPolicy.counter.incrementAndGet() >= ((long) limit.intValue())) {
            return counterPolicy;
        }
        return v8.a;
    }

    @Override
    public final void a() {
        // After a reset with a limit of 3, two acquires return v8.a and the third returns the
        // policy.
        this.counter.set(0);
    }
}
