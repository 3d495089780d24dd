/*
 * Message type holding a presence bit field, an int level and host, path and query strings. One
 * default instance is registered with LiteMessageBase when the class loads.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageI extends LiteMessageBase implements ProtoMessageType {
    private static final ProtoMessageI DEFAULT_INSTANCE;
    private int bitField0;
    private int level;

    static {
        DEFAULT_INSTANCE = new ProtoMessageI();
        LiteMessageBase.registerDefaultInstance(ProtoMessageI.class, DEFAULT_INSTANCE);
    }

    /**
     * These initializers run in each constructor, DEFAULT_INSTANCE's included, despite following
     * the static block, so no string field starts out null.
     */
    private String host = "";
    private String path = "";
    private String query = "";

    @Override
    public final Object dynamicMethod(final int method, final Object arg1, final Object arg2) {
        // Codes are 1-based. 1 yields byte 1, 3 the message info, 4 a new instance, 5 a
        // ProtoFactoryI and 6 the default instance; 2 and any other code yield null.
        switch (method - 1) {
            case 0: {
                return (byte) 1;
            }
            case 1: {
                return null;
            }
            case 2: {
                Object[] arg3 = {"", "", "", "", ""};
                return LiteMessageBase.newMessageInfo(ProtoMessageI.DEFAULT_INSTANCE, "", arg3);
            }
            case 3: {
                return new ProtoMessageI();
            }
            case 4: {
                return new ProtoFactoryI(null);
            }
            case 5: {
                return ProtoMessageI.DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }

    public static ProtoMessageI getDefaultInstance() {
        return ProtoMessageI.DEFAULT_INSTANCE;
    }
}
