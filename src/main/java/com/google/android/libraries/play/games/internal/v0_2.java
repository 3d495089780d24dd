/*
 * Type extending if_ whose static block registers the default instance that D() returns. w answers
 * code 1 with a fixed byte 1, 3 with an if_.i table including u0_2.a, 4 with a new v0_2, 5 with a
 * new t0_2 and 6 with the default. Other codes return null.
 */
package com.google.android.libraries.play.games.internal;

public final class v0_2 extends if_ implements qg {
    private static final v0_2 zzg;

    static {
        v0_2 defaultInstance = new v0_2();
        zzg = defaultInstance;
        if_.h(v0_2.class, defaultInstance);
    }

    @Override
    public final Object w(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return if_.i(zzg, "", new Object[]{"", "", u0_2.a, ""});
            case 3:
                return new v0_2();
            case 4:
                return new t0_2(null);
            case 5:
                return zzg;
            default:
                return null;
        }
    }

    private int zza;
    private int zze;
    private int zzf;
    public static v0_2 D() {
        return zzg;
    }
}
