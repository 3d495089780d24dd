package com.google.android.libraries.play.games.internal;

/**
 * Applies two closeables in turn; the second is applied even when the first throws.
 */
public final class CompositeCloseable extends CloseableBase
{
  public final CloseableBase first;
  public final CloseableBase second;

  public CompositeCloseable(CloseableBase first, CloseableBase second)
  {
    this.first = first;
    this.second = second;
  }

  @Override
  public final void apply()
  {
    try {
      first.apply();
    } finally {
      second.apply();
    }
  }
}
