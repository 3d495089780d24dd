/*
 * The byte-array constructor hands lq.D() to the df superclass as its base.
 */
package com.google.android.libraries.play.games.internal;

/**
 * Builder for {@code lq}.
 */
public final class kq
  extends df
  implements qg
{
  public kq(byte[] bs){
    super(lq.D());
  }

  public kq(){
    super(null);
    throw null;
  }
}
