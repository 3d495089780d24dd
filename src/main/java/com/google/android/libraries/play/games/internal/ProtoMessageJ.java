/*
 * Message type with sequence and flags ints, header and details message fields, and a registered
 * default instance. It also keeps a memoized initialization byte, which dynamicMethod both reports
 * and overwrites.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageJ extends LiteMessageBase implements ProtoMessageType {
    private static final ProtoMessageJ DEFAULT_INSTANCE;
    private int bitField0;
    private int sequence;
    private HeaderMessage header;
    private int flags;
    private DetailsMessage details;

    static {
        DEFAULT_INSTANCE = new ProtoMessageJ();
        LiteMessageBase.registerDefaultInstance(ProtoMessageJ.class, DEFAULT_INSTANCE);
    }

    /**
     * 2 differs from the 0 and 1 that dynamicMethod stores, so it shows that this instance's byte
     * has not been written yet.
     */
    private byte memoizedIsInitialized = 2;
    private ByteStringEmpty unknownFields = ByteStringEmpty.EMPTY;

    @Override
    public final Object dynamicMethod(final int method, final Object arg1, final Object arg2) {
        // Code 1 returns the memoized byte, and codes 3 to 6 give the message info, a new
        // instance, a ProtoFactoryJ and the default instance. Every other code, 2 included, stores
        // 0 if arg1 is null and 1 otherwise, then returns null.
        switch (method - 1) {
            case 0: {
                return this.memoizedIsInitialized;
            }
            case 2: {
                Object[] arg3 = {"", "", "", "", "", ""};
                return LiteMessageBase.newMessageInfo(ProtoMessageJ.DEFAULT_INSTANCE, "", arg3);
            }
            case 3: {
                return new ProtoMessageJ();
            }
            case 4: {
                return new ProtoFactoryJ(null);
            }
            case 5: {
                return ProtoMessageJ.DEFAULT_INSTANCE;
            }
            default: {
                this.memoizedIsInitialized = arg1 == null ? (byte) 0 : (byte) 1;
                return null;
            }
        }
    }

    public static ProtoMessageJ getDefaultInstance() {
        return ProtoMessageJ.DEFAULT_INSTANCE;
    }
}
