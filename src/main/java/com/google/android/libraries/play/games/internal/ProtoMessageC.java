/*
 * Message type holding a presence bit field, a long timestamp and three strings. One default
 * instance is created and registered with LiteMessageBase when the class loads.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageC extends LiteMessageBase implements ProtoMessageType {
    private static final ProtoMessageC DEFAULT_INSTANCE;
    private int bitField0;
    private long timestamp;

    static {
        DEFAULT_INSTANCE = new ProtoMessageC();
        LiteMessageBase.registerDefaultInstance(ProtoMessageC.class, DEFAULT_INSTANCE);
    }

    /**
     * These initializers follow the static block in the source but still run in each constructor,
     * DEFAULT_INSTANCE's included, so no string field starts out null.
     */
    private String name = "";
    private String value = "";
    private String tag = "";

    @Override
    public final Object dynamicMethod(final int method, final Object arg1, final Object arg2) {
        // Codes are 1-based. 1 yields byte 1, 3 the message info, 4 a new instance, 5 a
        // ProtoFactoryC and 6 the default instance; 2 and any other code yield null.
        switch (method - 1) {
            case 0: {
                return (byte) 1;
            }
            case 1: {
                return null;
            }
            case 2: {
                Object[] arg3 = {"", "", "", "", ""};
                return LiteMessageBase.newMessageInfo(ProtoMessageC.DEFAULT_INSTANCE, "", arg3);
            }
            case 3: {
                return new ProtoMessageC();
            }
            case 4: {
                return new ProtoFactoryC(null);
            }
            case 5: {
                return ProtoMessageC.DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }

    public static ProtoMessageC getDefaultInstance() {
        return ProtoMessageC.DEFAULT_INSTANCE;
    }
}
