/*
 * A larger message class with string, int, long, list and message-typed fields, which registers
 * its shared instance zzG when the class loads. Like cj, it keeps a byte flag, zzF, which
 * operation 1 returns and any operation without its own case overwrites. Case 2 hands if_.i a long
 * field table that mixes plain entries with hr.a, ir.a, gr.a, vq.a, ar.a, fr.a and or.class.
 */
package com.google.android.libraries.play.games.internal;

public final class cr extends if_ implements qg {
  private static final cr zzG = new cr();

  static {
    if_.h(cr.class, zzG);
  }

  private int zza;
  private String zze = "";
  private String zzf = "";
  private String zzg = "";
  private uf zzn = if_.p();
  private g0_2 zzo;
  private int zzh;
  private int zzi;
  private int zzp;
  private int zzj;
  private int zzk;
  private int zzl;
  private int zzm;
  private yq zzq;
  private int zzr;
  private hq zzs;
  private long zzt;
  private int zzu;
  private int zzv;
  private int zzw;
  private int zzx;
  private String zzy = "";
  private tf zzz = if_.o();
  private int zzA;
  private kr zzC;
  private String zzB = "";
  private uq zzD;
  private long zzE;

  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
      case 0:
        return zzF;
      case 2:
        return if_.i(
            zzG,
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
              hr.a,
              "",
              or.class,
              "",
              "",
              "",
              "",
              "",
              ir.a,
              "",
              gr.a,
              "",
              "",
              "",
              vq.a,
              "",
              "",
              "",
              "",
              "",
              ar.a,
              "",
              "",
              "",
              fr.a,
              ""
            });
      case 3:
        return new cr();
      case 4:
        return new zq(null);
      case 5:
        return zzG;
      default:
        // For example, w(2, x, null) has no matching case and sets zzF to 1, while w(2, null,
        // null) sets it to 0.
        zzF = arg0 == null ? (byte) 0 : (byte) 1;
        return null;
    }
  }

  public static cr D() {
    return zzG;
  }

  /**
   * It is declared last but set during each construction, so every new cr, zzG included, starts
   * with zzF at 2.
   */
  private byte zzF = (byte) 2;
}
