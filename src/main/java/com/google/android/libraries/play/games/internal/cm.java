/*
 * A message class holding list fields created by if_.p, if_.m and if_.o, plus pd and bn
 * references. Its shared instance zzn is registered with if_ when the class loads. It answers w's
 * operations as cl does, with bm for case 4.
 */
package com.google.android.libraries.play.games.internal;

public final class cm extends if_ implements qg {
  private static final cm zzn = new cm();

  static {
    if_.h(cm.class, zzn);
  }

  private int zza;
  private uf zze = if_.p();
  private uf zzf = if_.p();
  private pd zzj;
  private pd zzk;
  private bn zzl;
  private qf zzg = if_.m();
  private tf zzh = if_.o();
  private tf zzi = if_.o();
  private uf zzm = if_.p();

  public final void F(pd value) {
    this.zzk = value;
    // Bit 2 of zza marks zzk as set; the value is not checked, so a null value still sets the bit.
    this.zza |= 2;
  }

  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return if_.i(
            zzn,
            "",
            new Object[] {
              "",
              "",
              "",
              "",
              "",
              "",
              "",
              "",
              "",
              ""
            });
      case 3:
        return new cm();
      case 4:
        return new bm(null);
      case 5:
        return zzn;
      default:
        return null;
    }
  }

  /**
   * Casts the result of zzn.C() to bm, the same type that case 4 of w creates.
   */
  public static bm D() {
    return (bm) zzn.C();
  }

  public static cm E() {
    return zzn;
  }

  /**
   * E and G both return the same shared instance, zzn.
   */
  public static cm G() {
    return zzn;
  }
}
