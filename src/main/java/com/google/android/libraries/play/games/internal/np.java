/*
 * Defines a message type holding a bit field, two ints and an fp reference. The static block
 * passes the shared zzh instance to if_.h, D hands out zzh, and w answers numbered requests with a
 * flag byte, field information or new objects.
 */
package com.google.android.libraries.play.games.internal;

public final class np extends if_ implements qg {
    private static final np zzh = new np();
    private int zza;
    private int zze;
    private int zzf;
    private fp zzg;

    static {
        if_.h(np.class, zzh);
    }

    // Dispatches the generated-message operations by index.
    @Override
    public final Object w(int i, Object argument, Object extra) {
        // For example, i=1 gives byte 1, i=3 the if_.i result built from four entries, i=4 a new
        // np, i=5 a new mp, and i=6 zzh. Other values such as i=2 fall through to null.
        int operation = i - 1;
        if (operation == 0) {
            return (byte) 1;
        }
        if (operation != 2) {
            if (operation != 3) {
                if (operation == 4) {
                    return new mp(null);
                }
                if (operation != 5) {
                    return null;
                }
                return zzh;
            }
            return new np();
        }
        Object[] fieldInfo = {"", "", "", ""};
        return if_.i(zzh, "", fieldInfo);
    }

    public static np D() {
        return zzh;
    }
}
