/*
 * A message class with three lists from if_.p and five float fields, which registers its shared
 * instance zzm with if_ when loaded. Its w answers the same six operations as cl, with c3_2 built
 * for case 4.
 */
package com.google.android.libraries.play.games.internal;

public final class d3_2 extends if_ implements qg {
  private static final d3_2 zzm = new d3_2();

  static {
    if_.h(d3_2.class, zzm);
  }

  private int zza;
  private uf zze = if_.p();
  private uf zzf = if_.p();
  private uf zzl = if_.p();
  private float zzg;
  private float zzh;
  private float zzi;
  private float zzj;
  private float zzk;

  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // The field table passes h3.class twice and f3.class once among its entries, together with
        // the shared instance zzm.
        return if_.i(
            zzm,
            "",
            new Object[] {
              "",
              "",
              h3.class,
              "",
              h3.class,
              "",
              "",
              "",
              "",
              "",
              "",
              f3.class
            });
      case 3:
        return new d3_2();
      case 4:
        return new c3_2(null);
      case 5:
        return zzm;
      default:
        return null;
    }
  }

  public static d3_2 D() {
    return zzm;
  }
}
