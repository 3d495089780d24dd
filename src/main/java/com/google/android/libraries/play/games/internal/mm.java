/*
 * Holds nine string fields, all set in the constructor, and three ints, with a shared instance zzp
 * that D() returns.
 */
package com.google.android.libraries.play.games.internal;

public final class mm extends if_ implements qg {
   private static final mm zzp = new mm();
   private int zza;
   private String zze;
   private String zzf;
   private String zzg;
   private String zzh;
   private String zzi;
   private String zzj;
   private int zzk;
   private String zzl;
   private int zzm;
   private String zzn;
   private String zzo;

   @Override
   public final Object w(int method, Object argument, Object extra) {
      switch (method - 1) {
         case 0:
            // Operation 1 always returns 1; operation 2 and any code outside 1 to 6 return null.
            return (byte)1;
         case 1:
         default:
            return null;
         case 2:
            // The array holds fourteen entries, with lm.a at index 7 and km.a at index 10 among
            // the others, and is passed with zzp to i for operation 3.
            Object[] objs = new Object[]{"", "", "", "", "", "", "", lm.a, "", "", km.a, "", "", ""};
            return i(zzp, "", objs);
         case 3:
            return new mm();
         case 4:
            return new jm(null);
         case 5:
            return zzp;
      }
   }

   static {
      if_.h(mm.class, zzp);
   }

   public mm() {
      this.zze = "";
      this.zzf = "";
      this.zzg = "";
      this.zzh = "";
      this.zzi = "";
      this.zzj = "";
      this.zzl = "";
      this.zzn = "";
      this.zzo = "";
   }

   public static mm D() {
      return zzp;
   }
}
