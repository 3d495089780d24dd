/*
 * Defines a message type with an int zza, starting at 0, and an Object field zze. The shared zzf
 * instance is passed to if_.h at class load and returned by D. xi.a is included with the field
 * information that w builds.
 */
package com.google.android.libraries.play.games.internal;

public final class ol extends if_ implements qg {
    private static final ol zzf = new ol();
    private int zza = 0;
    private Object zze;

    static {
        if_.h(ol.class, zzf);
    }

    // Dispatches the generated-message operations by index.
    @Override
    public final Object w(int i, Object argument, Object extra) {
        // For example, i=1 gives byte 1, i=3 the if_.i result, i=4 a new ol, i=5 a new nl, and i=6
        // zzf. Other values return null.
        int operation = i - 1;
        if (operation == 0) {
            return (byte) 1;
        }
        if (operation != 2) {
            if (operation != 3) {
                if (operation == 4) {
                    return new nl(null);
                }
                if (operation != 5) {
                    return null;
                }
                return zzf;
            }
            return new ol();
        }
        Object[] fieldInfo = {"", "", xi.a};
        return if_.i(zzf, "", fieldInfo);
    }

    public static ol D() {
        return zzf;
    }
}
