/*
 * Built from a byte array, it passes m0_2.D() to the df superclass.
 */
package com.google.android.libraries.play.games.internal;

/**
 * Builder for {@code m0_2}.
 */
public final class l0_2
  extends df
  implements qg
{
  public l0_2(byte[] bs){
    super(m0_2.D());
  }

  public l0_2(){
    super(null);
    throw null;
  }
}
