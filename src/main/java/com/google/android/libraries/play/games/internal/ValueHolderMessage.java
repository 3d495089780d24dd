/*
 * Message class holding a bit field and a qe value, registered with if_.h when loaded; the runtime
 * reaches it through w.
 */
package com.google.android.libraries.play.games.internal;

public final class ValueHolderMessage extends if_ implements qg {
    private static final ValueHolderMessage defaultInstance = new ValueHolderMessage();
    private int bitField;
    private qe value;

    static {
        if_.h(ValueHolderMessage.class, defaultInstance);
    }

    // Serves the operation requested by the message runtime; unknown operations yield null.
    @Override
    public final Object w(int method, Object arg0, Object arg1) {
        // Codes count from 1: 1 returns 1, 3 returns if_.i over the default and two objects, 4 a
        // new ValueHolderMessage, 5 a new o_2 and 6 the default instance; anything else, 2
        // included, returns null.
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
                    return new o_2(null);
                }
                return new ValueHolderMessage();
            }
            Object[] objects = {"", ""};
            return if_.i(defaultInstance, "", objects);
        }
        return (byte) 1;
    }

    public static ValueHolderMessage getDefaultInstance() {
        return defaultInstance;
    }
}
