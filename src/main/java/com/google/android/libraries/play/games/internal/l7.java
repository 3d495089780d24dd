package com.google.android.libraries.play.games.internal;

import java.util.Iterator;

/**
 * An iterator that cannot be modified.
 */
public abstract class l7 implements Iterator{
  @Override
  @Deprecated
  public final void remove(){
    throw new UnsupportedOperationException();
  }
}
