/*
 * zza makes a new va for each tag, from field a, the tag and fixed arguments.
 */
package com.google.android.libraries.play.games.internal;

public final class ka
  implements la
{
  public final int b;
  public final String a;

  public ka()
  {
    this.a = "";
    int i=2;
    this.b = i;
  }

  @Override
  public final i9 zza(String tag)
  {
    return new va(a, tag, true, 2, true, true);
  }
}
