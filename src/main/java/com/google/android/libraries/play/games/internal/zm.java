/*
 * Holds three booleans and two ints, with a default instance made and registered through if_.h
 * when the class loads; D returns it.
 */
package com.google.android.libraries.play.games.internal;

public final class zm extends if_ implements qg {
    private boolean zze;
    private boolean zzf;
    private boolean zzh;
    private int zza;
    private static final zm zzi;
    static {
        if_.h(zm.class, zzi = new zm());
    }

    // Dispatches on the operation code passed by the base class.
    @Override
    public final Object w(final int op, Object arg, Object arg2) {
        final String __defaultInfo__ = "";

        // op is shifted by one. Op 1 gives byte 1, op 3 gives a six-entry if_.i table with wm.a at
        // index 4, op 4 gives a new zm, op 5 gives a new xm, and op 6 gives the default instance;
        // any other value gives null.
        switch (op - 1) {
            case 2:
                final Object[] array = new Object[6];
                array[0] = __defaultInfo__;
                array[1] = __defaultInfo__;
                array[2] = __defaultInfo__;
                array[3] = __defaultInfo__;
                array[4] = wm.a;
                array[5] = __defaultInfo__;
                return if_.i(zzi, "", array);

            case 4:
                return new xm(null);

            case 5:
                return zzi;

            case 0:
                return (byte) 1;

            case 3:
                return new zm();
            default:
                return null;
        }
    }

    public static zm D() {
        return zm.zzi;
    }

    private int zzg;
}
