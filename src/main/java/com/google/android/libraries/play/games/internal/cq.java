/*
 * A message class with four boolean fields and an int, which registers its shared instance with
 * if_ when loaded. Its w answers the same six operations as cl, with bq built for case 4.
 */
package com.google.android.libraries.play.games.internal;

public final class cq extends if_ implements qg {
  private static final cq zzi = new cq();

  static {
    if_.h(cq.class, zzi);
  }

  private int zza;
  private boolean zze;
  private boolean zzf;
  private boolean zzg;
  private boolean zzh;

  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
      case 0:
        // There is no stored flag, so operation 1 always reports 1, and operation 2 changes
        // nothing.
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return if_.i(zzi, "", new Object[]{"", "", "", "", ""});
      case 3:
        return new cq();
      case 4:
        return new bq(null);
      case 5:
        return zzi;
      default:
        return null;
    }
  }

  public static cq D() {
    return zzi;
  }
}
