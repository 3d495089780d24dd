/*
 * An of check that accepts only 0, 1 and 2; a is the shared instance.
 */
package com.google.android.libraries.play.games.internal;

public final class k_2
  implements of
{
  public static final of a=new k_2();
  public k_2() {}
  @Override
  public final boolean zza(int i) {
    return (i==0||i==1||i==2);
  }
}
