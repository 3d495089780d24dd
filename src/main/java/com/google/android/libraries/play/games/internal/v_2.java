/*
 * Type extending if_ whose static block registers the default instance that D() returns. w answers
 * code 1 with a fixed byte 1, 3 with an if_.i table, 4 with a new v_2, 5 with a new u and 6 with
 * the default. Other codes return null.
 */
package com.google.android.libraries.play.games.internal;

public final class v_2 extends if_ implements qg {
    private static final v_2 zzf;

    static {
        v_2 defaultInstance = new v_2();
        zzf = defaultInstance;
        if_.h(v_2.class, defaultInstance);
    }

    @Override
    public final Object w(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return if_.i(zzf, "", new Object[]{"", ""});
            case 3:
                return new v_2();
            case 4:
                return new u(null);
            case 5:
                return zzf;
            default:
                return null;
        }
    }

    private int zza;
    private d0_2 zze;
    public static v_2 D() {
        return zzf;
    }
}
