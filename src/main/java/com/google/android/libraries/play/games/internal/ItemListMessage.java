/*
 * Message class with a bit field, an enabled flag, a name, an items list from if_.p() and a zzmg
 * starting at zzmg.b; it registers its default instance with if_.h on load and answers the runtime
 * through w.
 */
package com.google.android.libraries.play.games.internal;

public final class ItemListMessage extends if_ implements qg {
    private static final ItemListMessage defaultInstance = new ItemListMessage();
    private int bitField;
    private boolean enabled;
    private String name = "";
    private uf items = if_.p();
    private zzmg bytes = zzmg.b;

    static {
        if_.h(ItemListMessage.class, defaultInstance);
    }

    // Serves the operation requested by the message runtime; unknown operations yield null.
    @Override
    public final Object w(int method, Object arg0, Object arg1) {
        // With codes shifted down by one, 1 yields the constant 1, 3 the if_.i result over the
        // five-entry objects array, 4 a new instance, 5 a new od and 6 the default; 2 and any
        // other code give null.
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
                    return new od(null);
                }
                return new ItemListMessage();
            }
            Object[] objects = {"", "", "", "", ""};
            return if_.i(defaultInstance,
                    "",
                    objects);
        }
        return (byte) 1;
    }

    public static ItemListMessage getDefaultInstance() {
        return defaultInstance;
    }
}
