/*
 * Type extending if_ whose static block registers the default instance that D() returns. w answers
 * code 1 with zzo, 3 with an if_.i table carrying xr.class and tr.a, 4 with a new ur, 5 with a new
 * sr and 6 with the default.
 */
package com.google.android.libraries.play.games.internal;

public final class ur extends if_ implements qg {
    private static final ur zzp;

    static {
        ur defaultInstance = new ur();
        zzp = defaultInstance;
        if_.h(ur.class, defaultInstance);
    }

    @Override
    public final Object w(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 0:
                return Byte.valueOf(this.zzo);
            case 2:
                return if_.i(zzp, "", new Object[]{"", "", "", xr.class, "", tr.a, "", "", "", "", "", "", ""});
            case 3:
                return new ur();
            case 4:
                return new sr(null);
            case 5:
                return zzp;
            default:
                // Reached by code 2 and every unlisted code: stores 1 in zzo for a non-null obj
                // and 0 for null.
                int i2 = 1;
                if (obj == null) {
                    i2 = 0;
                }
                this.zzo = (byte) i2;
                return null;
        }
    }

    /**
     * Starts at 2, a value the default branch never writes.
     */
    private byte zzo = 2;
    private int zza;
    private qr zzi;
    private d zzj;
    private uf zzg = if_.p();
    private boolean zzl;
    private float zzh;
    private long zze;
    private long zzk;
    private long zzm;
    private int zzf;
    private long zzn;
    public static ur D() {
        return zzp;
    }
}
