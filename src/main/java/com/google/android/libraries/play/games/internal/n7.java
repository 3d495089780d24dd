/*
 * A base logger tied to an i9 backend: subclasses return an n8 for a Level, and b through e ask
 * for SEVERE, WARNING, INFO and FINE. h passes log data to the backend and, if the backend throws,
 * to the backend's error handler; if that handler also throws, i prints the message to System.err.
 */
package com.google.android.libraries.play.games.internal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public abstract class n7<API extends n8<API>> {
   public final i9 a;

   public n7(i9 backend) {
      this.a = backend;
   }

   public abstract n8 a(Level level);

   public final n8 b() {
      return this.a(Level.SEVERE);
   }

   public final n8 c() {
      return this.a(Level.WARNING);
   }

   public final n8 d() {
      return this.a(Level.INFO);
   }

   public final n8 e() {
      return this.a(Level.FINE);
   }

   public final boolean g(Level level) {
      return this.a.b(level);
   }

   public final String f() {
      return this.a.a();
   }

   public static void i(String msg, g9 data) {
      StringBuilder buffer = new StringBuilder();
      // data.zzf() is treated as nanoseconds and converted to milliseconds before it is wrapped in
      // a Date.
      Date timestamp = new Date(TimeUnit.NANOSECONDS.toMillis(data.zzf()));
      buffer.append((new SimpleDateFormat("")).format(timestamp)).append(": logging error [");
      h9.a(1, data.zzg(), buffer);
      StringBuilder line = buffer.append("]: ").append(msg);
      System.err.println(line);
      System.err.flush();
   }

   public final void h(g9 data) {
      try (vb depth = vb.j()) {
         // Gives up once log statements nest more than 100 levels deep.
         if (depth.i() <= 100) {
            this.a.c(data);
         } else {
            i("unbounded recursion in log statement", data);
         }
      } catch (RuntimeException error) {
         // The backend's error path can fail too: only zzhe escapes from h, and any other runtime
         // exception is reported here.
         try {
            this.a.d(error, data);
         } catch (zzhe e) {
            throw e;
         } catch (RuntimeException e) {
            String name = e.getClass().getName();
            String message = e.getMessage();
            int nameLength = name.length();
            int messageLength = String.valueOf(message).length();
            // The capacity covers the name, the two-character separator and the message; a null
            // message counts as the four characters of "null".
            String buffer = new StringBuilder(nameLength + 2 + messageLength).append(name).append(": ").append(message).toString();
            i(buffer, data);

            try {
               e.printStackTrace(System.err);
            } catch (RuntimeException ignored) {
            }
         }
      }
   }
}
