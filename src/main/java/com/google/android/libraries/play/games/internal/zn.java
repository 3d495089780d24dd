/*
 * Holds two ints and a default instance registered through if_.h when the class loads; D returns
 * that shared instance.
 */
package com.google.android.libraries.play.games.internal;

public final class zn extends if_ implements qg {
    private int zze;
    private int zza;
    private static final zn zzf;
    static {
        if_.h(zn.class, zzf = new zn());
    }

    // Dispatches on the operation code passed by the base class.
    @Override
    public final Object w(final int op, Object arg, Object arg2) {
        final String __defaultInfo__ = "";

        // After subtracting one, op 1 gives byte 1, op 3 gives a three-entry table ending in yn.a,
        // op 4 gives a new zn, op 5 gives a new xn, and op 6 gives the default instance.
        switch (op - 1) {
            case 2:
                final Object[] array = new Object[3];
                array[0] = __defaultInfo__;
                array[1] = __defaultInfo__;
                array[2] = yn.a;
                return if_.i(zzf, "", array);

            case 4:
                return new xn(null);

            case 5:
                return zzf;

            case 0:
                return (byte) 1;

            case 3:
                return new zn();
            default:
                return null;
        }
    }

    public static zn D() {
        return zn.zzf;
    }
}
