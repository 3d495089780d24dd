/*
 * Type extending if_ whose static block registers the default instance that D() returns. w answers
 * code 1 with zzk, 3 with an if_.i table, 4 with a new v2_2, 5 with a new u2_2 and 6 with the
 * default. Any other code, including 2, sets zzk to 1 when obj is non-null and to 0 when it is
 * null.
 */
package com.google.android.libraries.play.games.internal;

public final class v2_2 extends if_ implements qg {
    private static final v2_2 zzl;

    static {
        v2_2 defaultInstance = new v2_2();
        zzl = defaultInstance;
        if_.h(v2_2.class, defaultInstance);
    }

    @Override
    public final Object w(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 0:
                return Byte.valueOf(this.zzk);
            case 2:
                return if_.i(zzl, "", new Object[]{"", "", "", "", "", "", ""});
            case 3:
                return new v2_2();
            case 4:
                return new u2_2(null);
            case 5:
                return zzl;
            default:
                int i2 = 1;
                if (obj == null) {
                    i2 = 0;
                }
                this.zzk = (byte) i2;
                return null;
        }
    }

    private byte zzk = 2;
    private int zza;
    private hq zzf;
    private boolean zzg;
    private long zze;
    private boolean zzi;
    private boolean zzh;
    private long zzj;
    public static v2_2 D() {
        return zzl;
    }
}
