/*
 * Message class wrapping a bit field and an lq payload, registered with if_.h when the class loads
 * and driven by the runtime through w.
 */
package com.google.android.libraries.play.games.internal;

public final class PayloadMessage extends if_ implements qg {
    private static final PayloadMessage defaultInstance = new PayloadMessage();
    private int bitField;
    private lq payload;

    static {
        if_.h(PayloadMessage.class, defaultInstance);
    }

    // Serves the operation requested by the message runtime; unknown operations yield null.
    @Override
    public final Object w(int method, Object arg0, Object arg1) {
        // With one-based codes, 1 gives 1, 3 the if_.i result over two objects, 4 a new
        // PayloadMessage, 5 a new oq and 6 the default; other codes, 2 included, give null.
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
                    return new oq(null);
                }
                return new PayloadMessage();
            }
            Object[] objects = {"", ""};
            return if_.i(defaultInstance, "", objects);
        }
        return (byte) 1;
    }

    public static PayloadMessage getDefaultInstance() {
        return defaultInstance;
    }
}
