/*
 * Message type with two float fields and one default instance, which is registered with
 * LiteMessageBase when the class loads. dynamicMethod maps a request code to the object for it.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageH3 extends LiteMessageBase implements ProtoMessageType {
    private static final ProtoMessageH3 DEFAULT_INSTANCE;
    private float y;
    private float x;

    static {
        DEFAULT_INSTANCE = new ProtoMessageH3();
        LiteMessageBase.registerDefaultInstance(ProtoMessageH3.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(final int method, final Object arg1, final Object arg2) {
        // Codes are 1-based. 1 yields byte 1, 3 the message info, 4 a new instance, 5 a
        // ProtoFactoryH3 and 6 the default instance; 2 and any other code yield null.
        switch (method - 1) {
            case 0: {
                return (byte) 1;
            }
            case 1: {
                return null;
            }
            case 2: {
                Object[] arg3 = {"", ""};
                return LiteMessageBase.newMessageInfo(ProtoMessageH3.DEFAULT_INSTANCE, "", arg3);
            }
            case 3: {
                return new ProtoMessageH3();
            }
            case 4: {
                return new ProtoFactoryH3(null);
            }
            case 5: {
                return ProtoMessageH3.DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }

    public static ProtoMessageH3 getDefaultInstance() {
        return ProtoMessageH3.DEFAULT_INSTANCE;
    }
}
