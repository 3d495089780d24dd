/*
 * A message class with two ints and a b2_2 reference, which registers its shared instance zzi when
 * loaded. Like cj, its w keeps a byte flag, zzh, for operation 1, and c2_2.a appears in its field
 * table.
 */
package com.google.android.libraries.play.games.internal;

public final class d2_2 extends if_ implements qg {
  private static final d2_2 zzi = new d2_2();

  static {
    if_.h(d2_2.class, zzi);
  }

  private int zza;
  private int zze;
  private b2_2 zzg;
  /**
   * zzf starts at 1 rather than the default 0.
   */
  private int zzf = 1;

  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
      case 0:
        return zzh;
      case 2:
        return if_.i(
            zzi,
            "",
            new Object[] {
              "",
              "",
              c2_2.a,
              "",
              ""
            });
      case 3:
        return new d2_2();
      case 4:
        return new z1_2(null);
      case 5:
        return zzi;
      default:
        // zzh is declared last, yet each construction sets it to 2, and it stays 2 until a call
        // reaches this branch.
        zzh = arg0 == null ? (byte) 0 : (byte) 1;
        return null;
    }
  }

  public static d2_2 D() {
    return zzi;
  }

  private byte zzh = 2;
}
