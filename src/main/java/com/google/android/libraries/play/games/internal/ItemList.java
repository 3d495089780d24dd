/*
 * Narrows uf so that zzg with a capacity returns an ItemList.
 */
package com.google.android.libraries.play.games.internal;

public interface ItemList extends uf {
    @Override
    ItemList zzg(int capacity);
}
