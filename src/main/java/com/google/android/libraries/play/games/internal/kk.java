/*
 * Passes lk's default instance, from lk.D(), to the df superclass.
 */
package com.google.android.libraries.play.games.internal;

public final class kk
  extends df
  implements qg
{
  
  public kk(byte[] bytes){
    super(lk.D());
  }

  public kk(){
    super(null);
    throw null;
  }
}
