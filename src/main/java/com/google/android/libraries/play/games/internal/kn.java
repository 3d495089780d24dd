/*
 * Built from any byte array, it passes ln.G() to the df superclass.
 */
package com.google.android.libraries.play.games.internal;

/**
 * Builder for {@code ln}.
 */
public final class kn extends df implements qg{
  public kn(byte[] bs){
    super(ln.G());
  }

  public kn(){
    super(null);
    throw null;
  }
}
