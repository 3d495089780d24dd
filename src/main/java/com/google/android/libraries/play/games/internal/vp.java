/*
 * Keeps a default instance, zzh, registered via if_.h and returned by D; its fields have no
 * accessors in this class. The method w returns 1 for index 1, a new vp or up for indexes 4 and 5,
 * and zzh for index 6.
 */
package com.google.android.libraries.play.games.internal;

public final class vp extends if_ implements qg {

  private static final vp zzh;

  public static vp D() {
    return zzh;
  }

  private int zza;
  private fp zze;
  private int zzf;
  private long zzg;

  static {
    vp event = new vp();
    zzh = event;
    if_.h(vp.class, event);
  }

  // Message runtime hooks, chosen by index.
  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
      case 0: return (byte) 1;
      case 2: {
        return if_.i(zzh, "", new Object[]{"", "", "", ""});
      }
      case 3: return new vp();
      case 4: return new up(null);
      case 5: return zzh;
      default: return null;
    }
  }
}
