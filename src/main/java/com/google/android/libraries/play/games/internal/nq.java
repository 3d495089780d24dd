/*
 * Defines a message type with one bit field and one boolean. Its shared zzf instance goes to if_.h
 * at class load and is returned by D.
 */
package com.google.android.libraries.play.games.internal;

public final class nq extends if_ implements qg {
    private static final nq zzf = new nq();
    private int zza;
    private boolean zze;

    static {
        if_.h(nq.class, zzf);
    }

    // Dispatches the generated-message operations by index.
    @Override
    public final Object w(int i, Object argument, Object extra) {
        // The trace runs as follows: i=1 gives byte 1, i=3 the if_.i result, i=4 a new nq, i=5 a
        // new mq, and i=6 zzf. Every other i ends in the null return.
        int operation = i - 1;
        if (operation == 0) {
            return (byte) 1;
        }
        if (operation != 2) {
            if (operation != 3) {
                if (operation == 4) {
                    return new mq(null);
                }
                if (operation != 5) {
                    return null;
                }
                return zzf;
            }
            return new nq();
        }
        Object[] fieldInfo = {"", ""};
        return if_.i(zzf, "", fieldInfo);
    }

    public static nq D() {
        return zzf;
    }
}
