/*
 * b, zzn and zzo return an n8 so that calls chain; a, zzq and zzr return void.
 */
package com.google.android.libraries.play.games.internal;

public interface n8<API extends n8<API>> {

   void a(String message, int number);

   n8 b(zzgt value);

   n8 zzn(String className, String methodName, int lineNumber, String fileName);

   n8 zzo(Throwable cause);

   void zzq();

   void zzr(String message);
}
