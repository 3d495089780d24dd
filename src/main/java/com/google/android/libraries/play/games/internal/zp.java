/*
 * Holds an int, two cq references and a float, with a default instance registered through if_.h
 * when the class loads and returned by D. w maps op 1 to byte 1, op 3 to a four-entry if_.i table,
 * op 4 to a new zp, op 5 to a new yp, and op 6 to the default instance.
 */
package com.google.android.libraries.play.games.internal;

public final class zp extends if_ implements qg {
    private int zza;
    private cq zze;
    private cq zzf;
    private float zzg;
    private static final zp zzh;
    static {
        if_.h(zp.class, zzh = new zp());
    }

    // Dispatches on the operation code passed by the base class.
    @Override
    public final Object w(final int op, Object arg, Object arg2) {
        final String __defaultInfo__ = "";

        switch (op - 1) {
            case 2:
                final Object[] array = new Object[4];
                array[0] = __defaultInfo__;
                array[1] = __defaultInfo__;
                array[2] = __defaultInfo__;
                array[3] = __defaultInfo__;
                return if_.i(zzh, "", array);

            case 4:
                return new yp(null);

            case 5:
                return zzh;

            case 0:
                return (byte) 1;

            case 3:
                return new zp();
            default:
                return null;
        }
    }

    public static zp D() {
        return zp.zzh;
    }
}
