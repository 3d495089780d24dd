/*
 * Holds an int and an ol field, with a shared instance zzf that D() and operation 6 of w both
 * return.
 */
package com.google.android.libraries.play.games.internal;

public final class ml extends if_ implements qg {
   private static final ml zzf = new ml();
   private int zza;
   private ol zze;

   @Override
   public final Object w(int method, Object argument, Object extra) {
      switch (method - 1) {
         case 0:
            // Operation 1 always reports 1, since this class keeps no flag field to cache it.
            return (byte)1;
         case 1:
         default:
            return null;
         case 2:
            Object[] objs = new Object[]{"", ""};
            return i(zzf, "", objs);
         case 3:
            return new ml();
         case 4:
            return new ll(null);
         case 5:
            return zzf;
      }
   }

   static {
      if_.h(ml.class, zzf);
   }

   public static ml D() {
      return zzf;
   }
}
