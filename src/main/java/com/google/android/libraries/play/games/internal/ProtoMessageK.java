/*
 * Message type with an event payload and a long timestamp whose presence is tracked in bitField0,
 * plus a registered default instance. ProtoBuilderK calls the two setters here, and newBuilder
 * hands out such builders.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoMessageK extends LiteMessageBase implements ProtoMessageType {
    private static final ProtoMessageK DEFAULT_INSTANCE;
    private int bitField0;
    private EventPayload event;
    private long timestamp;

    static {
        DEFAULT_INSTANCE = new ProtoMessageK();
        LiteMessageBase.registerDefaultInstance(ProtoMessageK.class, DEFAULT_INSTANCE);
    }

    private byte memoizedIsInitialized = 2;

    public static ProtoBuilderK newBuilder() {
        // The cast holds only if createBuilder returns a ProtoBuilderK, which is the type
        // dynamicMethod gives for code 5.
        return (ProtoBuilderK) ProtoMessageK.DEFAULT_INSTANCE.createBuilder();
    }

    public final void setTimestamp(final long timestamp) {
        // Bit 0x2 marks the timestamp as set and bit 0x1 the event, so after both setters
        // bitField0 is 0x3.
        this.bitField0 |= 0x2;
        this.timestamp = timestamp;
    }

    public final void setEvent(final EventPayload event) {
        // getClass() makes a null event throw NullPointerException before any field changes.
        event.getClass();
        this.event = event;
        this.bitField0 |= 0x1;
    }

    @Override
    public final Object dynamicMethod(final int n, final Object o, final Object o2) {
        // Code 1 returns the memoized byte, and codes 3 to 6 give the message info, a new
        // instance, a ProtoBuilderK and the default instance. Any other code, 2 included, records
        // 0 when o is null and 1 otherwise.
        switch (n - 1) {
            case 0: {
                return this.memoizedIsInitialized;
            }
            case 2: {
                return LiteMessageBase.newMessageInfo(ProtoMessageK.DEFAULT_INSTANCE, "", new Object[] { "", "", "" });
            }
            case 3: {
                return new ProtoMessageK();
            }
            case 4: {
                return new ProtoBuilderK(null);
            }
            case 5: {
                return ProtoMessageK.DEFAULT_INSTANCE;
            }
            default: {
                byte b;
                if (o == null) {
                    b = 0;
                }
                else {
                    b = 1;
                }
                this.memoizedIsInitialized = b;
                return null;
            }
        }
    }

    public static ProtoMessageK getDefaultInstance() {
        return ProtoMessageK.DEFAULT_INSTANCE;
    }
}
