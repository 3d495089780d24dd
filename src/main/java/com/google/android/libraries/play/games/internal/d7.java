/*
 * A b7 subclass created with 4. Its adders call c and return this, and g sets field c to true
 * before building a zzeo from a and b.
 */
package com.google.android.libraries.play.games.internal;

public final class d7 extends b7 {
  public d7() {
    super(4);
  }

  @Override
  public final c7 a(Object element) {
    super.c(element);
    return this;
  }

  public final d7 f(Object element) {
    super.c(element);
    return this;
  }

  public final zzeo g() {
    this.c = true;
    return zzeo.g(this.a, this.b);
  }
}
