/*
 * Random-access List that adds zza, zzb and zzg; zzg takes an int and returns another uf.
 */
package com.google.android.libraries.play.games.internal;

import java.util.List;
import java.util.RandomAccess;

public interface uf extends List, RandomAccess {
    boolean zza();

    void zzb();

    uf zzg(int i);
}
