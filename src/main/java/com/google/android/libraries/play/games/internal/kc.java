/*
 * Passes nc's default instance, from nc.D(), to the df superclass.
 */
package com.google.android.libraries.play.games.internal;

public final class kc
  extends df
  implements qg
{
  public kc(byte[] unused)
  {
    super(nc.D());
  }

  public kc()
  {
    super(null);
    throw null;
  }
}
