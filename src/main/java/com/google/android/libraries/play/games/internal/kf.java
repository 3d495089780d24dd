/*
 * Narrows uf's zzg so that a capacity request returns a kf.
 */
package com.google.android.libraries.play.games.internal;

public interface kf extends uf
{
  @Override
  kf zzg(int capacity);
}
