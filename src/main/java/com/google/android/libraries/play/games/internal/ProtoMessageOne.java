/*
 * Message type with a timestamp, a state int and a sub-message, with presence kept in bitField.
 * dynamicMethod maps codes 1 through 6 to the init flag, a null result, the field layout, a new
 * instance, a new builder and the shared default; other codes give null. The static block
 * registers the default instance before any lookup.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageOne extends ProtoBaseMessage implements ProtoMessageType
{
  private int bitField;
  private long timestamp;
  private int state;
  private SubMessageE detail;

  @Override
  public final Object dynamicMethod(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        // Always reports initialized, since there is no memoized flag here.
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return ProtoBaseMessage.newMessageInfo(
            DEFAULT_INSTANCE,
            "",
            new Object[] {"", "", "", ""});
      case 3:
        return new ProtoMessageOne();
      case 4:
        return new MessageBuilderOne(null);
      case 5:
        return DEFAULT_INSTANCE;
    }
    return null;
  }

  static {
    ProtoMessageOne defaultInstance = new ProtoMessageOne();
    DEFAULT_INSTANCE = defaultInstance;
    ProtoBaseMessage.registerDefaultInstance(ProtoMessageOne.class, defaultInstance);
  }

  private static final ProtoMessageOne DEFAULT_INSTANCE;

  public static ProtoMessageOne getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
}
