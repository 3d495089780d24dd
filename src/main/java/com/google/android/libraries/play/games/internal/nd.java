/*
 * Holds only a byte flag and one shared instance zzf: E passes bytes and registry to s and casts
 * the result, F casts zzf.C() to md, and G and H both return zzf.
 */
package com.google.android.libraries.play.games.internal;

public final class nd extends ff implements qg {
   private static final nd zzf = new nd();
   private byte zze = 2;

   public static nd E(byte[] bytes, te registry) throws zznw {
      return (nd) s(zzf, bytes, registry);
   }

   public static md F() {
      return (md) zzf.C();
   }

   @Override
   public final Object w(int method, Object argument, Object extra) {
      switch (method - 1) {
         case 0:
            return this.zze;
         case 2:
            return i(zzf, "", null);
         case 3:
            return new nd();
         case 4:
            return new md(null);
         case 5:
            return zzf;
         default:
            // Operation 2 and any code outside 1 to 6 set the flag to 1 for a non-null argument,
            // else 0.
            this.zze = argument == null ? (byte)0 : (byte)1;
            return null;
      }
   }

   static {
      if_.h(nd.class, zzf);
   }

   public static nd G() {
      return zzf;
   }

   public static nd H() {
      return zzf;
   }
}
