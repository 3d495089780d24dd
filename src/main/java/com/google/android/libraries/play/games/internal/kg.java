/*
 * Merges list source into destination, copying destination first through e() when g() is false; an
 * empty source returns destination unchanged.
 */
package com.google.android.libraries.play.games.internal;

public final class kg
{
  public static final Object a(Object destination, Object source)
  {
    zzol messageList=(zzol)destination;
    zzol defaultInstance=(zzol)source;
    if (!defaultInstance.isEmpty())
    {
      if (!messageList.g()) {
        messageList = messageList.e();
      }
      messageList.c(defaultInstance);
    }
    return messageList;
  }
}
