package com.google.android.libraries.play.games.internal;

public final class ko{
  
  public static final lo a;
  public static final lo b;
  
  static {
    // Makes sure lo is initialized first.
    lo initTrigger = lo.c;
    a = new lo("STORE_APP_USAGE_PLAY_PASS", 2237, null);
    b = new lo("STORE_TEST", 2446, null);
  }
}
