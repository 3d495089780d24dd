/*
 * An abstract type with two accessors, one returning an Object and one returning a String.
 */
package com.google.android.libraries.play.games.internal;

public abstract class d4_2 {

  public abstract Object a();

  public abstract String b();
}
