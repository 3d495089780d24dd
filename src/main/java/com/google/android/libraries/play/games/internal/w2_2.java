/*
 * Keeps a default instance, zzi, registered via if_.h and returned by D. The byte zzh starts at 2
 * and is returned by w at index 1.
 */
package com.google.android.libraries.play.games.internal;

public final class w2_2 extends if_ implements qg {

    private static final w2_2 zzi;

    static {
        w2_2 config = new w2_2();
        zzi = config;
        if_.h(w2_2.class, config);
    }

    private qe zzf;
    private byte zzh = 2;
    private int zza;
    private boolean zzg;
    private uf zze = if_.p();

    public static w2_2 D() {
        return zzi;
    }

    // Message runtime hooks, chosen by index.
    @Override
    public final Object w(int methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke - 1) {
            case 0: return this.zzh;
            case 2: {
                return if_.i(zzi, "", new Object[]{"", "", v2_2.class, "", ""});
            }
            case 3: return new w2_2();
            case 4: return new t2_2(null);
            case 5: return zzi;
            // Index 2 and any unlisted index reach here. They set zzh to 0 when arg0 is null and
            // to 1 otherwise; for example, w(2, x, null) with a non-null x makes w(1, ...) return
            // 1.
            default: {
                this.zzh = arg0 == null ? (byte) 0 : (byte) 1;
                return null;
            }
        }
    }
}
