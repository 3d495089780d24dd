/*
 * A df subclass whose byte-array constructor ignores the array and passes dp.D() instead.
 */
package com.google.android.libraries.play.games.internal;

public final class cp extends df implements qg {
  public cp(byte[] value) {
    super(dp.D());
  }

  // Always throws.
  public cp() {
    super(null);
    throw null;
  }
}
