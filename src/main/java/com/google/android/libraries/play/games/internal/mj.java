/*
 * Holds an int, one rd field and a one-byte flag, with a single shared instance zzg that D() and
 * operation 6 of w return.
 */
package com.google.android.libraries.play.games.internal;

public final class mj extends if_ implements qg {
   private static final mj zzg = new mj();
   private int zza;
   private rd zze;
   private byte zzf;

   @Override
   public final Object w(int method, Object argument, Object extra) {
      switch (method - 1) {
         case 0:
            return this.zzf;
         case 2:
            Object[] objs = new Object[]{"", ""};
            return i(zzg, "", objs);
         case 3:
            return new mj();
         case 4:
            return new lj(null);
         case 5:
            return zzg;
         default:
            // Operation 2 and any code outside 1 to 6 land here, storing 1 for a non-null
            // argument, else 0.
            this.zzf = argument == null ? (byte)0 : (byte)1;
            return null;
      }
   }

   static {
      if_.h(mj.class, zzg);
   }

   public mj() {
      this.zzf = (byte)2;
   }

   public static mj D() {
      return zzg;
   }
}
