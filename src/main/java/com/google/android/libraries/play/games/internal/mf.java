/*
 * Declares one int-returning method, zza, that takes no parameters.
 */
package com.google.android.libraries.play.games.internal;

public interface mf {
   int zza();
}
