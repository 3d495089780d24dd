/*
 * Type extending if_ whose static block registers the default instance that D() returns. w answers
 * code 1 with a fixed byte 1, 3 with an if_.i table, 4 with a new uq, 5 with a new tq and 6 with
 * the default. Other codes, including 2, change nothing and return null.
 */
package com.google.android.libraries.play.games.internal;

public final class uq extends if_ implements qg {
    private static final uq zzg;

    static {
        uq defaultInstance = new uq();
        zzg = defaultInstance;
        if_.h(uq.class, defaultInstance);
    }

    @Override
    public final Object w(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return if_.i(zzg, "", new Object[]{"", "", ""});
            case 3:
                return new uq();
            case 4:
                return new tq(null);
            case 5:
                return zzg;
            default:
                return null;
        }
    }

    private int zza;
    private int zze;
    private int zzf;
    public static uq D() {
        return zzg;
    }
}
