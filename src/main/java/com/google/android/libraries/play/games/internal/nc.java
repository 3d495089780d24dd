/*
 * Holds two strings, a long, a boolean, a uf field from p() and a one-byte flag, with a shared
 * instance zzk that D() returns.
 */
package com.google.android.libraries.play.games.internal;

public final class nc extends if_ implements qg {
   private static final nc zzk = new nc();
   private int zza;
   private byte zzj = 2;
   private long zzg;
   private boolean zzh;
   private String zze = "";
   private String zzf = "";
   private uf zzi = p();

   @Override
   public final Object w(int method, Object argument, Object extra) {
      switch (method - 1) {
         case 0:
            return this.zzj;
         case 2:
            Object[] objs = new Object[]{"", "", "", "", "", mc.class, ""};
            return i(zzk, "", objs);
         case 3:
            return new nc();
         case 4:
            return new kc(null);
         case 5:
            return zzk;
         default:
            // Operation 2 and codes outside 1 to 6 reach here, setting the flag to 1 for a
            // non-null argument, else 0.
            this.zzj = argument == null ? (byte)0 : (byte)1;
            return null;
      }
   }

   static {
      if_.h(nc.class, zzk);
   }

   public static nc D() {
      return zzk;
   }
}
