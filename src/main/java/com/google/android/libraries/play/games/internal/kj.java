/*
 * A message with fields zze and zzf, each marked present by a bit in zza; the default instance zzh
 * is registered with if_ at class load.
 */
package com.google.android.libraries.play.games.internal;

public final class kj
    extends if_ implements qg {

  private int zza;
  private ij zze;
  private jd zzf;

  private static final kj zzh;

  static {
    zzh = new kj();
    if_.h(
      kj.class, zzh);
  }

  public final void E(ij value) {
    zze = value;
    // Bit 1 means zze is set and bit 2 means zzf is set, so setting both gives zza = 3.
    zza |= 1;
  }

  private byte zzg = 2;

  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
    case 0: break;
    case 2: 
    Object[] arrayOfObject = new Object[3];
    arrayOfObject[0] = "";
    arrayOfObject[1] = "";
    arrayOfObject[2] = "";
    return if_.i(zzh, "", arrayOfObject);
    case 3: return new kj();
    case 4: return new jj(null);
    case 5: return zzh;
    default:
            {
      zzg = arg0 == null ? (byte) 0 : (byte) 1;
      return null;
    }
    }
    return zzg;
  }
  
    public static jj D() {
    return (jj) zzh.C();
  }

    public static kj G() {
    return zzh;
  }

  public final void F(jd value) {
    // A null value throws NullPointerException here, before any state changes.
    value.getClass();
    zzf = value;
    zza |= 2;
  }
}
