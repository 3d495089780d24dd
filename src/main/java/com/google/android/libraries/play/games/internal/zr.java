/*
 * Holds an int, three longs and a String, with a default instance registered through if_.h when
 * the class loads and returned by D. zze starts as an empty string, not null. In w, op 1 gives
 * byte 1, op 3 a five-entry if_.i table, op 4 a new zr, op 5 a new yr, and op 6 the default
 * instance.
 */
package com.google.android.libraries.play.games.internal;

public final class zr extends if_ implements qg {
    private int zza;
    private long zzf;
    private long zzg;
    private long zzh;
    private String zze = "";
    private static final zr zzi;
    static {
        if_.h(zr.class, zzi = new zr());
    }

    // Dispatches on the operation code passed by the base class.
    @Override
    public final Object w(final int op, Object arg, Object arg2) {
        final String __defaultInfo__ = "";

        switch (op - 1) {
            case 2:
                final Object[] array = new Object[5];
                array[0] = __defaultInfo__;
                array[1] = __defaultInfo__;
                array[2] = __defaultInfo__;
                array[3] = __defaultInfo__;
                array[4] = __defaultInfo__;
                return if_.i(zzi, "", array);

            case 4:
                return new yr(null);

            case 5:
                return zzi;

            case 0:
                return (byte) 1;

            case 3:
                return new zr();
            default:
                return null;
        }
    }

    public static zr D() {
        return zr.zzi;
    }
}
