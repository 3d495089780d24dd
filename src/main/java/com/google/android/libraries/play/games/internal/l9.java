/*
 * Metadata read by index: b for keys, c for values and a for the count.
 */
package com.google.android.libraries.play.games.internal;

public abstract class l9{
  
  public static l9 e(){
    return k9.a;
  }
  public abstract q8 b(int index);
  public abstract Object c(int index);
  public abstract int a();
  public abstract Object d(q8 key);
}
