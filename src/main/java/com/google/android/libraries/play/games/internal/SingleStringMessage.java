/*
 * Message class carrying one name string, empty by default, and a bit field; its default instance
 * is registered with if_.h at load, and w serves the runtime.
 */
package com.google.android.libraries.play.games.internal;

public final class SingleStringMessage extends if_ implements qg {
    private static final SingleStringMessage defaultInstance = new SingleStringMessage();
    private int bitField;
    private String name = "";

    static {
        if_.h(SingleStringMessage.class, defaultInstance);
    }

    // Serves the operation requested by the message runtime; unknown operations yield null.
    @Override
    public final Object w(int method, Object arg0, Object arg1) {
        // With shifted codes, 1 gives the constant 1, 3 the if_.i result, 4 a new
        // SingleStringMessage, 5 a new nr and 6 the default instance; 2 and the rest give null.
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
                    return new nr(null);
                }
                return new SingleStringMessage();
            }
            Object[] objects = {"", ""};
            return if_.i(defaultInstance, "", objects);
        }
        return (byte) 1;
    }

    public static SingleStringMessage getDefaultInstance() {
        return defaultInstance;
    }
}
