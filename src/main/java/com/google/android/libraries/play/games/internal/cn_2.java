/*
 * A df subclass whose byte-array constructor ignores the array and passes dn.D() instead.
 */
package com.google.android.libraries.play.games.internal;

public final class cn_2 extends df implements qg {
  public cn_2(byte[] value) {
    super(dn.D());
  }

  // Always throws.
  public cn_2() {
    super(null);
    throw null;
  }
}
