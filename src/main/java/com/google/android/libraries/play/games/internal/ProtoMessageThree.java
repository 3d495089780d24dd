/*
 * Message type with scalar fields, two repeated lists and five sub-message fields, with presence
 * kept in bitField. dynamicMethod maps codes 1 through 6 to the init flag, a null result, the
 * field layout, a new instance, a new builder and the shared default; other codes give null. The
 * static block registers the default instance once.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageThree extends ProtoBaseMessage implements ProtoMessageType
{
  private int bitField;
  private long timestamp;
  private int mode;
  private String name = "";
  /**
   * Both lists start as the shared empty list returned by emptyProtobufList().
   */
  private ProtoList list1 = emptyProtobufList();
  private ProtoList list2 = emptyProtobufList();
  private SubMessageK first;
  private SubMessageL second;
  private SubMessageM third;
  private SubMessageJ fourth;
  private SubMessageN value;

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
            new Object[] {
              "", "", "", "", "", "", "", NestedEnum.class, "", NestedMessage.class, "", "",
              ""
            });
      case 3:
        return new ProtoMessageThree();
      case 4:
        return new MessageBuilderThree(null);
      case 5:
        return DEFAULT_INSTANCE;
    }
    return null;
  }

  static {
    ProtoMessageThree defaultInstance = new ProtoMessageThree();
    DEFAULT_INSTANCE = defaultInstance;
    ProtoBaseMessage.registerDefaultInstance(ProtoMessageThree.class, defaultInstance);
  }

  private static final ProtoMessageThree DEFAULT_INSTANCE;

  public static ProtoMessageThree getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
}
