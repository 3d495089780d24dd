/*
 * Holds six string fields, two ints and a one-byte flag, with a single shared instance zzm that
 * D() and operation 6 of w both return.
 */
package com.google.android.libraries.play.games.internal;

public final class mc extends if_ implements qg {
   private static final mc zzm = new mc();
   private int zza;
   private String zze;
   private String zzf;
   private String zzg;
   private int zzh;
   private String zzi;
   private String zzj;
   private String zzk;
   private byte zzl;

   @Override
   public final Object w(int method, Object argument, Object extra) {
      switch (method - 1) {
         case 0:
            return this.zzl;
         case 2:
            Object[] objs = new Object[]{"", "", "", "", "", "", "", ""};
            return i(zzm, "", objs);
         case 3:
            return new mc();
         case 4:
            return new lc(null);
         case 5:
            return zzm;
         default:
            // Reached for operation 2 and any code outside 1 to 6; stores 1 in the flag when
            // argument is non-null, else 0.
            this.zzl = argument == null ? (byte)0 : (byte)1;
            return null;
      }
   }

   static {
      if_.h(mc.class, zzm);
   }

   public mc() {
      // 2 marks the flag as not yet set, until w stores 0 or 1 in it.
      this.zzl = (byte)2;
      this.zze = "";
      this.zzf = "";
      this.zzg = "";
      this.zzi = "";
      this.zzj = "";
      this.zzk = "";
   }

   public static mc D() {
      return zzm;
   }
}
