/*
 * Message type that caches its initialized state in memoizedIsInitialized, starting at 2.
 * dynamicMethod returns that cache for code 1, the field layout, a new instance, a builder or the
 * default for codes 3 to 6, and for any other code stores 0 or 1 by whether arg0 is null. The
 * static block registers the default instance once.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageSix extends ProtoMessageBase implements ProtoMessageType
{
  private int bitField;
  private byte memoizedIsInitialized = 2;

  private String name = "";
  private SubMessageG flag;
  private SubMessageH payload;
  private int count;
  private SubMessageI info;

  @Override
  public final Object dynamicMethod(int method, Object arg0, Object arg1)
  {
    switch (method - 1) {
      case 0:
        return memoizedIsInitialized;
      case 2:
        return ProtoBaseMessage.newMessageInfo(
            DEFAULT_INSTANCE,
            "",
            new Object[] {
              "", "", "", "", EnumHolder.INSTANCE, "", ""
            });
      case 3:
        return new ProtoMessageSix();
      case 4:
        return new MessageBuilderSix(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        // Example: a code-2 call with null arg0 caches 0; with a non-null arg0 it caches 1.
        memoizedIsInitialized = arg0 == null ? (byte) 0 : (byte) 1;
        return null;
    }
  }

  static {
    ProtoMessageSix defaultInstance = new ProtoMessageSix();
    DEFAULT_INSTANCE = defaultInstance;
    ProtoBaseMessage.registerDefaultInstance(ProtoMessageSix.class, defaultInstance);
  }

  private static final ProtoMessageSix DEFAULT_INSTANCE;

  public static ProtoMessageSix getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
}
