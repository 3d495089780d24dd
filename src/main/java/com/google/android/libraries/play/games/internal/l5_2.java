/*
 * A Handler callback that forwards every message to its owner k5_2's b method and reports it
 * handled.
 */
package com.google.android.libraries.play.games.internal;

import android.os.Handler;
import android.os.Message;

public final class l5_2 implements Handler. Callback{
  
  public final k5_2 a;
  public l5_2(k5_2 owner)
  {
    this.a=owner;
  }
  
  @Override
  public final boolean handleMessage(Message message)
  {
    a.b(message);
    return true;
  }
}
