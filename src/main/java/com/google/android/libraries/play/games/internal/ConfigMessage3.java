/*
 * Message class holding a bit field and a ql config; its static block registers the default
 * instance with if_.h when the class loads, and all of its behaviour goes through w.
 */
package com.google.android.libraries.play.games.internal;

public final class ConfigMessage3 extends if_ implements qg {
    private static final ConfigMessage3 defaultInstance = new ConfigMessage3();
    private int bitField;
    private ql config;
    /**
     * Starts at 2, a value the store in w never writes, since that store writes only 0 or 1.
     */
    private byte memoizedIsInitialized = 2;

    static {
        if_.h(ConfigMessage3.class, defaultInstance);
    }

    // Serves the operation requested by the message runtime; unknown operations store whether arg0 was given.
    @Override
    public final Object w(int method, Object arg0, Object arg1) {
        // Codes are one-based: 1 returns the stored byte, 3 returns if_.i over the default
        // instance and objects, 4 a new instance, 5 a new ok and 6 the default instance, while 2
        // or any other code reaches the store.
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
                    return new ok(null);
                }
                return new ConfigMessage3();
            }
            Object[] objects = {"", ""};
            return if_.i(defaultInstance, "", objects);
        }
        return memoizedIsInitialized;
    }

    public static ConfigMessage3 getDefaultInstance() {
        return defaultInstance;
    }
}
