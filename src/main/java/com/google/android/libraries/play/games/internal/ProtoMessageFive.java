/*
 * Message type whose scalar fields record presence in bitField: bit 0x1 for mode, 0x20 for
 * enabled, 0x40 for config. dynamicMethod is a numeric dispatch that ProtoBaseMessage uses to get
 * the init flag, field layout, new instances, builders and the shared default instance. The static
 * block creates and registers the default instance once, and newBuilder starts from it.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageFive extends ProtoBaseMessage implements ProtoMessageType
{
  private int bitField;
  private int mode;
  private boolean enabled;
  private String name = "";
  private SubMessageA config;
  private IntList values = emptyIntList();
  private SubMessageB counters;
  private boolean flagOne;
  private boolean flagTwo;
  private boolean flagThree;

  public static MessageBuilderFive newBuilder()
  {
    return (MessageBuilderFive) DEFAULT_INSTANCE.createBuilder();
  }

  public final void addAllValues(Iterable values)
  {
    IntList list = this.values;
    if (!list.isMutable()) {
      // A shared or frozen list is replaced by a mutable copy before appending, so an empty
      // default list is never written into.
      this.values = ProtoBaseMessage.mutableCopy(list);
    }
    CollectionUtil.addAll(values, this.values);
  }

  public final void setConfig(SubMessageA value)
  {
    // getClass() throws NullPointerException on null before any field or bit is changed.
    value.getClass();
    this.config = value;
    bitField |= 0x40;
  }

  @Override
  public final Object dynamicMethod(int method, Object arg0, Object arg1)
  {
    // Subtracting 1 maps method codes 1 through 6 onto cases 0 through 5; every other code returns
    // null.
    switch (method - 1) {
      case 0:
        // Always reports initialized (1), as this type keeps no memoized flag.
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return ProtoBaseMessage.newMessageInfo(
            DEFAULT_INSTANCE,
            "",
            new Object[] { "", "", FieldEnumValue.INSTANCE, "", "", "", "", "", "", "", "" });
      case 3:
        return new ProtoMessageFive();
      case 4:
        return new MessageBuilderFive(null);
      case 5:
        return DEFAULT_INSTANCE;
    }
    return null;
  }

  static {
    ProtoMessageFive defaultInstance = new ProtoMessageFive();
    // The static block assigns DEFAULT_INSTANCE before its textual declaration, which Java allows
    // for a plain assignment; it runs before getDefaultInstance or newBuilder can be called.
    DEFAULT_INSTANCE = defaultInstance;
    ProtoBaseMessage.registerDefaultInstance(ProtoMessageFive.class, defaultInstance);
  }

  private static final ProtoMessageFive DEFAULT_INSTANCE;

  public static ProtoMessageFive getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public final boolean hasMode()
  {
    return (bitField & 1) != 0;
  }

  public final boolean hasEnabled()
  {
    return (bitField & 0x20) != 0;
  }

  public final void setEnabled(boolean value)
  {
    bitField |= 0x20;
    enabled = value;
  }

  public final void setMode(int value)
  {
    // Stores one less than the argument, so setMode(3) keeps 2, and sets bit 0x1 so hasMode then
    // returns true.
    mode = (int) ((value - 1));
    bitField |= 1;
  }
}
