/*
 * Passes l2's shared default instance, from l2.D(), to the df superclass; l2.w creates it with a
 * null array.
 */
package com.google.android.libraries.play.games.internal;

public final class k2
  extends df
  implements qg
{
  public k2(byte[] unused)
  {
    super(l2.D());
  }

  public k2()
  {
    super(null);
    throw null;
  }
}
