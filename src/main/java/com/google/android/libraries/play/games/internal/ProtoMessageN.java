/*
 * Message type with a presence bit field, priority and kind ints, and id, title, subtitle and
 * locale strings. Its default instance is registered with LiteMessageBase when the class loads.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageN extends LiteMessageBase implements ProtoMessageType {
    private static final ProtoMessageN DEFAULT_INSTANCE;
    private int bitField0;
    private int priority;
    private int kind;

    static {
        DEFAULT_INSTANCE = new ProtoMessageN();
        LiteMessageBase.registerDefaultInstance(ProtoMessageN.class, DEFAULT_INSTANCE);
    }

    /**
     * These run in each constructor, DEFAULT_INSTANCE's included, so none of the four strings
     * starts out null.
     */
    private String id = "";
    private String title = "";
    private String subtitle = "";
    private String locale = "";

    @Override
    public final Object dynamicMethod(final int method, final Object arg1, final Object arg2) {
        // Codes are 1-based: 1 yields byte 1, 3 message info, 4 a new instance, 5 a ProtoFactoryN,
        // 6 the default; others yield null.
        switch (method - 1) {
            case 0: {
                return (byte) 1;
            }
            case 1: {
                return null;
            }
            case 2: {
                // Order matters. PriorityVerifier.INSTANCE and KindVerifier.INSTANCE sit at fixed
                // spots among the strings.
                Object[] arg3 = {"", "", "", PriorityVerifier.INSTANCE, "", "", "", KindVerifier.INSTANCE, ""};
                return LiteMessageBase.newMessageInfo(ProtoMessageN.DEFAULT_INSTANCE, "", arg3);
            }
            case 3: {
                return new ProtoMessageN();
            }
            case 4: {
                return new ProtoFactoryN(null);
            }
            case 5: {
                return ProtoMessageN.DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }

    public static ProtoMessageN getDefaultInstance() {
        return ProtoMessageN.DEFAULT_INSTANCE;
    }
}
