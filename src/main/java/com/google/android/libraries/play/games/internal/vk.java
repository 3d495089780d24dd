/*
 * Keeps a default instance, zzg, registered through if_.h and returned by D. The method w reports
 * the byte zzf at index 1 rather than a fixed 1, and zzf starts at 2.
 */
package com.google.android.libraries.play.games.internal;

public final class vk extends if_ implements qg {

  private static final vk zzg;

  public static vk D() {
    return zzg;
  }

  private byte zzf = 2;
  private Object zze;
  private int zza = 0;

  static {
    vk valueHolder = new vk();
    zzg = valueHolder;
    if_.h(vk.class, valueHolder);
  }

  // Message runtime hooks, chosen by index.
  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
      case 0: return this.zzf;
      case 2: {
        Object[] objects = {"", "", yk.class, rk.class};
        return if_.i(zzg, "", objects);
      }
      case 3: return new vk();
      case 4: return new uk(null);
      case 5: return zzg;
      default: {
        // Example: w(2, x, null) with a non-null x lands here and sets zzf to 1, which a later
        // w(1, ...) returns. A null arg0 stores 0 instead.
        this.zzf = arg0 == null ? (byte) 0 : (byte) 1;
        return null;
      }
    }
  }
}
