/*
 * Passes the result of ld.E() to the ef superclass as its base.
 */
package com.google.android.libraries.play.games.internal;

public final class kd
  extends ef
  implements qg
{
  public kd(byte[] unused)
  {
    super(ld.E());
  }

  public kd()
  {
    super(null);
    throw null;
  }
}
