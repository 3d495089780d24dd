/*
 * Message class with nh details, a kind, a size, label and tag strings that both start empty, and
 * a bit field; if_.h registers its default instance on load.
 */
package com.google.android.libraries.play.games.internal;

public final class ValueMessage extends if_ implements qg {
    private static final ValueMessage defaultInstance = new ValueMessage();
    private int bitField;
    private nh details;
    private int kind;
    private String label = "";
    private int size;
    private String tag = "";

    static {
        if_.h(ValueMessage.class, defaultInstance);
    }

    // Serves the operation requested by the message runtime; unknown operations yield null.
    @Override
    public final Object w(int method, Object arg0, Object arg1) {
        // After the shift, 1 yields 1, 3 yields if_.i over seven objects including o1_2.a, 4 a new
        // ValueMessage, 5 a new n1_2 and 6 the default; other codes, 2 among them, yield null.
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
                    return new n1_2(null);
                }
                return new ValueMessage();
            }
            Object[] objects = {"", "", o1_2.a, "", "", "", ""};
            return if_.i(defaultInstance,
                    "",
                    objects);
        }
        return (byte) 1;
    }

    public static ValueMessage getDefaultInstance() {
        return defaultInstance;
    }
}
