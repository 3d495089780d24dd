/*
 * Keeps a timestamp in an AtomicLong: create stores the negated timestamp and apply turns it back
 * into a non-negative value. Counters come from FACTORY keyed by the time source and context.
 */
package com.google.android.libraries.play.games.internal;

import java.util.concurrent.atomic.AtomicLong;

public final class TimestampedCounter extends CloseableBase
{
  public static final CloseableFactory FACTORY = new CloseableFactoryImpl();
  // Holds the negated timestamp until apply() stores it as a non-negative value.
  public final AtomicLong timestamp = new AtomicLong(-1);

  public TimestampedCounter() {}

  public static CloseableBase create(ContextSource source, TimeSource timeSource,
      long timestamp) {
    ContextValue v = (ContextValue) source.getValue(ContextKeys.VALUE_KEY);
    if (v == null) {
      // Without a ContextValue no counter is made and the caller gets null.
      return null;
    }

    TimestampedCounter counter = (TimestampedCounter) FACTORY.getOrCreate(timeSource, source);
    Preconditions.checkArgument(timestamp >= 0, "timestamp cannot be negative");

    long now = counter.timestamp.get();
    if (now >= 0) {
      throw null;
    }
    // Example: timestamp 500 stores -500. The swap only replaces the value read above, so a
    // concurrent change leaves it untouched.
    counter.timestamp.compareAndSet(now, -timestamp);
    return counter;
  }

  @Override
  public final void apply() {
    // Example: stored -500 gives 500; a never-set -1 gives 1; max keeps the result at zero or
    // above.
    long value = -timestamp.get();
    timestamp.set(Math.max(value, 0));
  }

}
