/*
 * Cloneable pg whose zzc returns another ug.
 */
package com.google.android.libraries.play.games.internal;

public interface ug extends Cloneable, pg {
    ug zzc();
}
