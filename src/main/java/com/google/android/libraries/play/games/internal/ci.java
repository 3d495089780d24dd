/*
 * A df subclass whose byte-array constructor ignores the array and passes di.D() instead.
 */
package com.google.android.libraries.play.games.internal;

public final class ci extends df implements qg {
  public ci(byte[] value) {
    super(di.D());
  }

  // Always throws.
  public ci() {
    super(null);
    throw null;
  }
}
