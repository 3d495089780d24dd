package com.google.android.libraries.play.games.internal;

public interface k4_2
{
  int a = begin$a();

  static int begin$a() {
    return 0;
  }

  boolean begin$ = begin$();

  static boolean begin$() {
    // Reading the field makes sure j4_2 is initialized first.
    int initTrigger = j4_2.b;
    return true;
  }
}
