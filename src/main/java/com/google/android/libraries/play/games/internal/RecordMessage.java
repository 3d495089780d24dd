/*
 * Message class with a count, nh details, a timestamp, three strings that start empty and a bit
 * field; it registers its default instance with if_.h on load and answers the runtime in w.
 */
package com.google.android.libraries.play.games.internal;

public final class RecordMessage extends if_ implements qg {
    private static final RecordMessage defaultInstance = new RecordMessage();
    private int bitField;
    private int count;
    private nh details;
    private long timestamp;
    private String title = "";
    private String subtitle = "";
    private String url = "";

    static {
        if_.h(RecordMessage.class, defaultInstance);
    }

    // Serves the operation requested by the message runtime; unknown operations yield null.
    @Override
    public final Object w(int method, Object arg0, Object arg1) {
        // Code 1 returns 1, 3 hands if_.i eight objects including o0_2.a, 4 creates a
        // RecordMessage, 5 an n0_2 and 6 the default; 2 and unlisted codes return null.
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
                    return new n0_2(null);
                }
                return new RecordMessage();
            }
            Object[] objects = {"", "", "", "", o0_2.a, "", "", ""};
            return if_.i(defaultInstance,
                    "",
                    objects);
        }
        return (byte) 1;
    }

    public static RecordMessage getDefaultInstance() {
        return defaultInstance;
    }
}
