/*
 * The byte-array constructor gives m1_2.D() to the df superclass.
 */
package com.google.android.libraries.play.games.internal;

/**
 * Builder for {@code m1_2}.
 */
public final class l1_2 extends df implements qg{
  public l1_2(byte[] bs){
    super(m1_2.D());
  }

  public l1_2(){
    super(null);
    throw null;
  }
}
