/*
 * An mg implementation; calling zza, zzb or zzc throws NullPointerException.
 */
package com.google.android.libraries.play.games.internal;

public final class kh
  implements mg
{
  public kh() {}
  
  @Override
  public final boolean zza(){
    throw null;
  }

  @Override
  public final int zzc(){
    throw null;
  }

  @Override
  public final pg zzb(){
    throw null;
  }
}
