/*
 * Subclass of df whose byte[] constructor ignores its argument and passes xj.D() to df.
 */
package com.google.android.libraries.play.games.internal;

public final class vj extends df implements qg {

  public vj(byte[] parcelable) {
    super(xj.D());
  }

  // Not usable; always throws.
  public vj() {
    super(null);
    throw null;
  }
}
