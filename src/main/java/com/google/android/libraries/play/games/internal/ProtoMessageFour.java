/*
 * Message type whose initialized state is cached in memoizedIsInitialized, starting at 2 and
 * returned as is by method code 1. dynamicMethod also builds the field layout, new instances,
 * builders and the default instance. The static block registers the default instance once.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageFour extends ProtoBaseMessage implements ProtoMessageType
{
  private int bitField;
  private byte memoizedIsInitialized = 2;

  private SubMessageD first;
  private SubMessageC second;
  private String name = "";
  private String label = "";
  private ProtoList items = emptyProtobufList();

  @Override
  public final Object dynamicMethod(int method, Object arg0, Object arg1) {
    // Codes 1, 3, 4, 5 and 6 hit explicit cases; code 2 and any unlisted code fall to default.
    switch (method - 1) {
      case 0:
        return memoizedIsInitialized;
      case 2:
        return ProtoBaseMessage.newMessageInfo(
            DEFAULT_INSTANCE,
            "",
            new Object[] { "", "", "", "", "", SubMessageF.class, "" });
      case 3:
        return new ProtoMessageFour();
      case 4:
        return new MessageBuilderFour(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        // Example: dynamicMethod(2, null, null) caches 0 and dynamicMethod(2, x, null) with
        // non-null x caches 1; later code-1 calls return that byte.
        memoizedIsInitialized = arg0 == null ? (byte) 0 : (byte) 1;
        return null;
    }
  }

  static {
    ProtoMessageFour defaultInstance = new ProtoMessageFour();
    DEFAULT_INSTANCE = defaultInstance;
    ProtoBaseMessage.registerDefaultInstance(ProtoMessageFour.class, defaultInstance);
  }

  private static final ProtoMessageFour DEFAULT_INSTANCE;

  public static ProtoMessageFour getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
}
