/*
 * A message holding a flag word zza and a zzmg zze that starts as zzmg.b; the shared instance zzf
 * is registered with if_ at class load.
 */
package com.google.android.libraries.play.games.internal;

public final class kl
    extends if_ implements qg {

 
  private int zza;
  private zzmg zze = zzmg.b;
  
  private static final kl zzf;
  static {
    kl m;
    zzf = m = new kl();
    if_.h(
        kl.class, m);
}
  
  
  public static kl D(){
    return zzf;
  
  }
  
  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    // Case 0 returns 1 here, and unlisted cases return null.
    switch (methodToInvoke - 1) {
    default: return null;
    case 0: return (byte) 1;
    case 2: Object[] v = new Object[]{"",""};return if_.i(zzf, "", v);
    case 3: return new kl();
    case 4: return new jl(null);
    case 5: return zzf;
    }
  }
}
