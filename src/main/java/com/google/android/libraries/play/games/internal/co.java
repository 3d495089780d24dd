/*
 * An ef subclass whose byte-array constructor ignores the array and passes do_.E() instead.
 */
package com.google.android.libraries.play.games.internal;

public final class co extends ef implements qg {

  public co(byte[] value) {
    super(do_.E());
  }

  // Always throws.
  public co() {
    super(null);
    throw null;
  }
}
