/*
 * Message class with a name, a type starting at 1, flags and a bit field, registered with if_.h on
 * load. Its memoized byte lets w keep what the fall-through branch records and hand it back on
 * code 1.
 */
package com.google.android.libraries.play.games.internal;

public final class OptionMessage extends if_ implements qg {
    private static final OptionMessage defaultInstance = new OptionMessage();
    /**
     * Begins at 2, so it differs from both values the store can write.
     */
    private byte memoizedIsInitialized = 2;
    private String name = "";
    private int type = 1;
    private int flags;
    private int bitField;

    static {
        if_.h(OptionMessage.class, defaultInstance);
    }

    // Serves the operation requested by the message runtime; unknown operations store whether arg0 was given.
    @Override
    public final Object w(int method, Object arg0, Object arg1) {
        // After subtracting one, code 1 returns memoizedIsInitialized, 3 builds through if_.i with
        // objects that include qi.a and ni.a, 4 makes an OptionMessage, 5 an oi and 6 returns the
        // default; 2 or any other code writes 0 for a null arg0 and 1 otherwise.
        int op = method - 1;
        if (op != 0) {
            if (op != 2) {
                if (op != 3) {
                    if (op != 4) {
                        if (op != 5) {
                            memoizedIsInitialized = arg0 == null ? (byte) 0 : (byte) 1;
                            return null;
                        }
                        return defaultInstance;
                    }
                    return new oi(null);
                }
                return new OptionMessage();
            }
            Object[] objects = {"", "", "", qi.a, "", ni.a};
            return if_.i(defaultInstance,
                    "",
                    objects);
        }
        return memoizedIsInitialized;
    }

    public static OptionMessage getDefaultInstance() {
        return defaultInstance;
    }
}
