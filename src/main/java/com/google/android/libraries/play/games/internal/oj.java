/*
 * Defines a message type with several int fields, xj and ld references, an Object field zzf with
 * its selector zze, and a zzmg value. Unlike its siblings, w reports a stored byte zzl that starts
 * at 2. w can also overwrite zzl, so later reads of operation 0 return what was last recorded. pi
 * and aj classes appear among the field information entries.
 */
package com.google.android.libraries.play.games.internal;

public final class oj extends if_ implements qg {
    private static final oj zzm = new oj();
    private int zza;
    private int zzg;
    private xj zzh;
    private int zzi;
    private ld zzk;
    private Object zzf;
    private int zze = 0;
    private byte zzl = 2;
    private zzmg zzj = zzmg.b;

    static {
        if_.h(oj.class, zzm);
    }

    // Dispatches the generated-message operations by index; the fallback records the initialized flag.
    @Override
    public final Object w(int i, Object argument, Object extra) {
        int operation = i - 1;
        if (operation == 0) {
            // Returns the stored zzl rather than a fixed 1. It reads 2 until a fallback request
            // overwrites it.
            return Byte.valueOf(this.zzl);
        }
        if (operation == 2) {
            Object[] fieldInfo = {"", "", "", "", "", "", pi.class, "", "", aj.class};
            return if_.i(zzm, "", fieldInfo);
        }
        // For example, i=4 gives a new oj, i=5 a new nj, and i=6 zzm. Any i that is not 1, 3, 4, 5
        // or 6 lands in the fallback.
        int initialized = 1;
        if (operation != 3) {
            if (operation == 4) {
                return new nj(null);
            }
            if (operation != 5) {
                // A non-null argument stores 1 in zzl and a null argument stores 0; either way the
                // call returns null.
                if (argument == null) {
                    initialized = 0;
                }
                this.zzl = (byte) initialized;
                return null;
            }
            return zzm;
        }
        return new oj();
    }

    public static oj D() {
        return zzm;
    }
}
