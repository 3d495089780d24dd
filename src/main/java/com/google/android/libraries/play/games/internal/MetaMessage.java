/*
 * Message class with a timestamp, a kind, a bit field and an fp meta, registered with if_.h at
 * class load; w serves the runtime's requests.
 */
package com.google.android.libraries.play.games.internal;

public final class MetaMessage extends if_ implements qg {
    private static final MetaMessage defaultInstance = new MetaMessage();
    private long timestamp;
    private int kind;
    private int bitField;
    private fp meta;

    static {
        if_.h(MetaMessage.class, defaultInstance);
    }

    // Serves the operation requested by the message runtime; unknown operations yield null.
    @Override
    public final Object w(int method, Object arg0, Object arg1) {
        // Code 1 always reports 1, 3 returns if_.i with four objects, 4 a new MetaMessage, 5 a new
        // op and 6 the shared default; every other code returns null.
        int op = method - 1;
        if (op != 0) {
            if (op != 2) {
                if (op != 3) {
                    if (op != 4) {
                        if (op != 5) {
                            return null;
                        }
                        return defaultInstance;
                    }
                    return new op(null);
                }
                return new MetaMessage();
            }
            Object[] objects = {"", "", "", ""};
            return if_.i(defaultInstance,
                    "",
                    objects);
        }
        return (byte) 1;
    }

    public static MetaMessage getDefaultInstance() {
        return defaultInstance;
    }
}
