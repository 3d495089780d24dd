/*
 * Keeps a default instance, zzf, registered via if_.h and returned by D, with two list fields that
 * start from if_.m(). The method w returns 1 for index 1, a new w1_2 or v1_2 for indexes 4 and 5,
 * zzf for index 6, and null otherwise.
 */
package com.google.android.libraries.play.games.internal;

public final class w1_2 extends if_ implements qg {

  private static final w1_2 zzf;

  public static w1_2 D() {
    return zzf;
  }

  private qf zza = if_.m();
  private qf zze = if_.m();

  static {
    w1_2 pairList = new w1_2();
    zzf = pairList;
    if_.h(w1_2.class, pairList);
  }

  // Message runtime hooks, chosen by index.
  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
      case 0: return (byte) 1;
      case 2: {
        return if_.i(zzf, "", new Object[]{"", ""});
      }
      case 3: return new w1_2();
      case 4: return new v1_2(null);
      case 5: return zzf;
      default: return null;
    }
  }
}
