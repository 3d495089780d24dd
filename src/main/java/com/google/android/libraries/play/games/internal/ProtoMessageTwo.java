/*
 * Message type with a timestamp and a count, with presence kept in bitField. dynamicMethod maps
 * codes 1 through 6 to the init flag, a null result, the field layout, a new instance, a new
 * builder and the shared default; other codes give null.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageTwo extends ProtoBaseMessage implements ProtoMessageType
{
  private int bitField;
  private long timestamp;
  private int count;

  @Override
  public final Object dynamicMethod(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return ProtoBaseMessage.newMessageInfo(
            DEFAULT_INSTANCE,
            "",
            new Object[] {"", "", "", ModeFilterFour.INSTANCE});
      case 3:
        return new ProtoMessageTwo();
      case 4:
        return new MessageBuilderTwo(null);
      case 5:
        return DEFAULT_INSTANCE;
    }
    return null;
  }

  static {
    // The static block registers the default instance before getDefaultInstance can return it.
    ProtoMessageTwo defaultInstance = new ProtoMessageTwo();
    DEFAULT_INSTANCE = defaultInstance;
    ProtoBaseMessage.registerDefaultInstance(ProtoMessageTwo.class, defaultInstance);
  }

  private static final ProtoMessageTwo DEFAULT_INSTANCE;

  public static ProtoMessageTwo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
}
