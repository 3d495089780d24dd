/*
 * Holds an int zza, which starts at 0, and an untyped Object zze, with a shared instance zzf that
 * D() returns.
 */
package com.google.android.libraries.play.games.internal;

public final class n_2 extends if_ implements qg {
   private static final n_2 zzf = new n_2();
   private int zza = 0;
   private Object zze;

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
            Object[] objs = new Object[]{"", ""};
            return i(zzf, "", objs);
         case 3:
            return new n_2();
         case 4:
            return new m_2(null);
         case 5:
            return zzf;
      }
   }

   static {
      if_.h(n_2.class, zzf);
   }

   public static n_2 D() {
      return zzf;
   }
}
