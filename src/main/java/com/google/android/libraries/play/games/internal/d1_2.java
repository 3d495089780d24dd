/*
 * Wraps an e2_2 held in b; each setter calls h() first, then passes its value to one e2_2 method
 * and returns this so that calls can chain.
 */
package com.google.android.libraries.play.games.internal;

public final class d1_2 extends df implements qg {
  public d1_2(byte[] value) {
    // The byte array is ignored, and the starting value comes from e2_2.O().
    super(e2_2.O());
  }

  public final d1_2 s(br value) {
    this.h();
    ((e2_2) this.b).J(value);
    return this;
  }

  public final d1_2 t(b3_2 value) {
    this.h();
    ((e2_2) this.b).K(value);
    return this;
  }

  public final d1_2 u(int value) {
    this.h();
    ((e2_2) this.b).L(value);
    return this;
  }

  public final d1_2 v(zo value) {
    this.h();
    ((e2_2) this.b).M(value);
    return this;
  }

  /**
   * Shares the name w with the message dispatchers, but here it only forwards a c0_2 value to
   * e2_2.N.
   */
  public final d1_2 w(c0_2 value) {
    this.h();
    ((e2_2) this.b).N(value);
    return this;
  }

  // Always throws.
  public d1_2() {
    super(null);
    throw null;
  }
}
