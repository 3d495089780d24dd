/*
 * Defines a message type whose state is a bit field, three strings that start empty and a zzmg
 * value. Its single shared instance zzi is created once and passed to if_.h in the static block. D
 * returns that same instance, and w answers numbered requests with a flag byte, field information,
 * fresh objects or zzi.
 */
package com.google.android.libraries.play.games.internal;

public final class no extends if_ implements qg {
    private static final no zzi = new no();
    private int zza;
    private String zze = "";
    private zzmg zzf = zzmg.b;
    private String zzg = "";
    private String zzh = "";

    static {
        if_.h(no.class, zzi);
    }

    // Dispatches the generated-message operations by index.
    @Override
    public final Object w(int i, Object argument, Object extra) {
        // w maps i to operation i - 1. For example, i=1 gives byte 1, i=3 gives the result of
        // if_.i over zzi, i=4 a new no, i=5 a new mo, and i=6 zzi. Any other i, including 2,
        // returns null.
        int operation = i - 1;
        if (operation == 0) {
            return (byte) 1;
        }
        if (operation != 2) {
            if (operation != 3) {
                if (operation == 4) {
                    return new mo(null);
                }
                if (operation != 5) {
                    return null;
                }
                return zzi;
            }
            return new no();
        }
        Object[] fieldInfo = {"", "", "", "", ""};
        return if_.i(zzi, "", fieldInfo);
    }

    public static no D() {
        return zzi;
    }
}
