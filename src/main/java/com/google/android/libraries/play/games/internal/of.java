/*
 * Interface with a single int predicate, zza.
 */
package com.google.android.libraries.play.games.internal;

public interface of {
    boolean zza(int i);
}
