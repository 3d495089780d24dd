/*
 * A message class holding a string, a long and two lists from if_.o, which registers its shared
 * instance zzi with if_ when loaded. Its w follows the same scheme as cl, building b0_2 for case
 * 4.
 */
package com.google.android.libraries.play.games.internal;

public final class d0_2 extends if_ implements qg {
  private static final d0_2 zzi = new d0_2();

  static {
    if_.h(d0_2.class, zzi);
  }

  private int zza;
  private String zze = "";
  private tf zzg = if_.o();
  private tf zzh = if_.o();
  private long zzf;

  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
      case 0:
        // Both are fixed answers: operation 1 always returns 1 and operation 2 always returns
        // null.
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return if_.i(
            zzi,
            "",
            new Object[] {
              "",
              "",
              "",
              "",
              ""
            });
      case 3:
        return new d0_2();
      case 4:
        return new b0_2(null);
      case 5:
        return zzi;
      default:
        return null;
    }
  }

  public static d0_2 D() {
    return zzi;
  }
}
