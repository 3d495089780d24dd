/*
 * A df subclass whose byte-array constructor ignores the array and passes dk.D() instead.
 */
package com.google.android.libraries.play.games.internal;

public final class ck extends df implements qg {
  public ck(byte[] value) {
    super(dk.D());
  }

  // Always throws.
  public ck() {
    super(null);
    throw null;
  }
}
