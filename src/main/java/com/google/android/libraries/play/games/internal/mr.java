/*
 * Holds two strings, a tf field and four ints, with one shared instance zzl that D() and operation
 * 6 of w return.
 */
package com.google.android.libraries.play.games.internal;

public final class mr extends if_ implements qg {
   private static final mr zzl = new mr();
   private int zza;
   private String zze;
   private String zzf;
   private tf zzg;
   private int zzh;
   private int zzi;
   private int zzj;
   private int zzk;

   @Override
   public final Object w(int method, Object argument, Object extra) {
      switch (method - 1) {
         case 0:
            // Operation 1 always returns 1; operation 2 and codes outside 1 to 6 return null.
            return (byte)1;
         case 1:
         default:
            return null;
         case 2:
            Object[] objs = new Object[]{"", "", "", "", "", "", "", ""};
            return i(zzl, "", objs);
         case 3:
            return new mr();
         case 4:
            return new lr(null);
         case 5:
            return zzl;
      }
   }

   static {
      if_.h(mr.class, zzl);
   }

   public mr() {
      this.zze = "";
      this.zzf = "";
      // zzg takes its starting value from o(), which comes from the parent type, while the four
      // ints keep their default of 0.
      this.zzg = o();
   }

   public static mr D() {
      return zzl;
   }
}
