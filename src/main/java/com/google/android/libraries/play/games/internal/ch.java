/*
 * Declares a generic contract over messages: writing one to a zh, filling one from data between
 * position and limit with a be, changing one from another, and boolean and int queries.
 */
package com.google.android.libraries.play.games.internal;

import java.io.IOException;

public interface ch<T> {
  void a(Object message, zh writer) throws IOException;

  void b(Object message, byte[] data, int position, int limit, be registry) throws IOException;

  void c(Object message);

  Object zza();

  boolean zzb(Object first, Object other);

  int zzc(Object message);

  void zzd(Object message, Object other);

  int zze(Object message);

  boolean zzk(Object message);
}
