/*
 * Type extending if_. Its static block registers the default instance with if_.h, and D() returns
 * that instance. w answers code 1 with zzj, 3 with an if_.i field table, 4 with a new uj, 5 with a
 * new tj and 6 with the default.
 */
package com.google.android.libraries.play.games.internal;

public final class uj extends if_ implements qg {
    private static final uj zzk;

    static {
        uj defaultInstance = new uj();
        zzk = defaultInstance;
        if_.h(uj.class, defaultInstance);
    }

    @Override
    public final Object w(int i, Object obj, Object obj2) {
        // Codes are offset by one. So i == 2, like any code not listed, reaches default, which
        // stores 1 in zzj for a non-null obj and 0 for null.
        switch (i - 1) {
            case 0:
                return Byte.valueOf(this.zzj);
            case 2:
                return if_.i(zzk, "", new Object[]{"", "", "", "", "", ""});
            case 3:
                return new uj();
            case 4:
                return new tj(null);
            case 5:
                return zzk;
            default:
                byte b = 1;
                if (obj == null) {
                    b = 0;
                }
                this.zzj = b;
                return null;
        }
    }

    private byte zzj = 2;
    private int zza;
    private int zze;
    private xj zzf;
    private int zzg;
    private ld zzi;
    private zzmg zzh = zzmg.b;
    public static uj D() {
        return zzk;
    }
}
