/*
 * Message type holding a presence bit field, int size and code fields and a label string. One
 * default instance is registered with LiteMessageBase when the class loads.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageL extends LiteMessageBase implements ProtoMessageType {
    private static final ProtoMessageL DEFAULT_INSTANCE;
    private int bitField0;
    private int size;
    private int code;

    static {
        DEFAULT_INSTANCE = new ProtoMessageL();
        LiteMessageBase.registerDefaultInstance(ProtoMessageL.class, DEFAULT_INSTANCE);
    }

    /**
     * Runs in each constructor, DEFAULT_INSTANCE's too, so label never starts out null.
     */
    private String label = "";

    @Override
    public final Object dynamicMethod(final int method, final Object arg1, final Object arg2) {
        // Codes are 1-based: 1 yields byte 1, 3 message info, 4 a new instance, 5 a ProtoFactoryL,
        // 6 the default; others yield null.
        switch (method - 1) {
            case 0: {
                return (byte) 1;
            }
            case 1: {
                return null;
            }
            case 2: {
                // Positions in this array matter. WireInfo.INSTANCE and EnumRangeChecker.INSTANCE
                // sit among the strings, so reordering entries changes what newMessageInfo
                // receives.
                Object[] arg3 = {"", "", "", WireInfo.INSTANCE, "", EnumRangeChecker.INSTANCE};
                return LiteMessageBase.newMessageInfo(ProtoMessageL.DEFAULT_INSTANCE, "", arg3);
            }
            case 3: {
                return new ProtoMessageL();
            }
            case 4: {
                return new ProtoFactoryL(null);
            }
            case 5: {
                return ProtoMessageL.DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }

    public static ProtoMessageL getDefaultInstance() {
        return ProtoMessageL.DEFAULT_INSTANCE;
    }
}
