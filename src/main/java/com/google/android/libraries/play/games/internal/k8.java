/*
 * A Runnable that removes key a from the owner l8's map c() when run.
 */
package com.google.android.libraries.play.games.internal;

public final class k8 implements Runnable 
{
  public final j8 a;
  public final l8 b;

  @Override
  public final void run(){
    this.b.c().remove(this.a);
  }
  public k8(l8 owner, j8 key)
  {
    this.a = key;
    this.b = owner;
  }
}
