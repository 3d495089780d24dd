/*
 * A message class that registers its single shared instance with if_ when the class loads. Its w
 * answers numbered operations: the stored flag, a field table, a new cj, a new bj, or the shared
 * instance.
 */
package com.google.android.libraries.play.games.internal;

public final class cj extends if_ implements qg {
  private static final cj zzi = new cj();

  static {
    if_.h(cj.class, zzi);
  }

  private int zza;
  private Object zzf;
  private int zze = 0;
  private nd zzg;
  private byte zzh = 2;

  // Dispatches on the operation index; unlisted indices store whether arg0 is set in zzh.
  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
      case 0:
        return zzh;
      case 2:
        return if_.i(zzi, "", new Object[]{"", "", "", qj.class, gl.class, jk.class, ""});
      case 3:
        return new cj();
      case 4:
        return new bj(null);
      case 5:
        return zzi;
      default:
        // There is no case 1, so w(2, x, null) lands here and sets zzh to 1, while w(2, null,
        // null) sets it to 0; until then zzh reads 2.
        zzh = arg0 == null ? (byte) 0 : (byte) 1;
        return null;
    }
  }

  public static cj D() {
    return zzi;
  }
}
