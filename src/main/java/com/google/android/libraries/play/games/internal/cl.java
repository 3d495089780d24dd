/*
 * A message class with an int and a boolean field, which registers its shared instance with if_
 * when loaded and answers w's six operations.
 */
package com.google.android.libraries.play.games.internal;

public final class cl extends if_ implements qg {
  private static final cl zzf = new cl();

  static {
    if_.h(cl.class, zzf);
  }

  private int zza;
  private boolean zze;

  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
      case 0:
        // Unlike cj, operation 1 always answers 1 here, and operation 2 returns null without
        // storing anything.
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return if_.i(zzf, "", new Object[]{"", ""});
      case 3:
        return new cl();
      case 4:
        return new bl(null);
      case 5:
        return zzf;
      default:
        return null;
    }
  }

  public static cl D() {
    return zzf;
  }
}
