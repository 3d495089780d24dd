/*
 * Its byte-array constructor passes lp.D() to the df superclass.
 */
package com.google.android.libraries.play.games.internal;

/**
 * Builder for {@code lp}.
 */
public final class kp extends df implements qg{
  public kp(byte[] bs){
    super(lp.D());
  }

  public kp(){
    super(null);
    throw null;
  }
}
