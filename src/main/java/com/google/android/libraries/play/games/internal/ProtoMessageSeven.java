/*
 * Message type with a timestamp, name, count and list field, with presence kept in bitField.
 * dynamicMethod maps codes 1 through 6 to the init flag, a null result, field layout, new
 * instance, new builder and the shared default; other codes give null. The static block registers
 * the default instance once.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageSeven extends ProtoBaseMessage implements ProtoMessageType
{
  private int bitField;
  private long timestamp;
  private String name = "";
  private int count;
  private ProtoList2 items = emptyProtoList2();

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
            new Object[]{
              "", "", "", "", "", ModeFilterThree.INSTANCE});
      case 3:
        return new ProtoMessageSeven();
      case 4:
        return new MessageBuilderSeven(null);
      case 5:
        return DEFAULT_INSTANCE;
    }
    return null;
  }

  static {
    ProtoMessageSeven defaultInstance = new ProtoMessageSeven();
    DEFAULT_INSTANCE = defaultInstance;
    ProtoBaseMessage.registerDefaultInstance(ProtoMessageSeven.class, defaultInstance);
  }

  private static final ProtoMessageSeven DEFAULT_INSTANCE;

  public static ProtoMessageSeven getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
}
