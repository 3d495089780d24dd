package com.google.android.libraries.play.games.internal;

/**
 * Interface that is Cloneable and a qg, with two methods that each return a pg.
 */
public interface og extends Cloneable, qg {
    pg zzv();

    pg zzw();
}
