/*
 * Declares three accessors: one boolean, one pg value and one int.
 */
package com.google.android.libraries.play.games.internal;

public interface mg {
   boolean zza();

   pg zzb();

   int zzc();
}
