/*
 * Type extending if_, with a default instance registered in its static block and a w dispatcher
 * like its siblings. Each setter stores a field and sets a matching bit in zza, so the mask
 * records what was set: 1 zze, 2 zzf, 64 zzl, 2048 zzq, 4096 zzr, 32768 zzu, 65536 zzv, 131072
 * zzw, 262144 zzx.
 */
package com.google.android.libraries.play.games.internal;

public final class un extends if_ implements qg {
    private static final un zzz;

    static {
        un defaultInstance = new un();
        zzz = defaultInstance;
        if_.h(un.class, defaultInstance);
    }

    public static tn I() {
        return (tn) zzz.C();
    }

    /**
     * Never returns null: when zzq is unset it falls back to cm.E(). G() tells whether zzq was
     * actually set.
     */
    public final cm H() {
        cm message = this.zzq;
        return message == null ? cm.E() : message;
    }

    @Override
    public final Object w(int i, Object obj, Object obj2) {
        // Codes are offset by one. i == 1 reads zzy, while i == 2 and any unlisted code reach
        // default, which stores 1 for a non-null obj and 0 for null.
        switch (i - 1) {
            case 0:
                return Byte.valueOf(this.zzy);
            case 2:
                return if_.i(zzz, "", new Object[]{"", "", "", "", jn.class, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""});
            case 3:
                return new un();
            case 4:
                return new tn(null);
            case 5:
                return zzz;
            default:
                int i2 = 1;
                if (obj == null) {
                    i2 = 0;
                }
                this.zzy = (byte) i2;
                return null;
        }
    }

    /**
     * Starts at 2, a value the default branch never writes.
     */
    private byte zzy = 2;
    private int zza;
    private long zze;
    private int zzg;
    private int zzh;
    private boolean zzi;
    private cm zzq;
    private do_ zzs;
    private om zzu;
    private sn zzv;
    private boolean zzw;
    private long zzx;
    private String zzf = "";
    private uf zzj = if_.p();
    private zzmg zzk = zzmg.b;
    /**
     * Field initializers run top to bottom, so zzk already holds zzmg.b here. Moving this line
     * above zzk would leave zzl null. The same holds for zzp and zzo.
     */
    private zzmg zzl = zzk;
    private String zzm = "";
    private String zzn = "";
    private zzmg zzo = zzk;
    private zzmg zzp = zzo;
    private long zzr = 180000L;
    private String zzt = "";

    public final boolean G() {
        return (this.zza & 2048) != 0;
    }

    public final void N() {
        this.zzq = null;
        // -2049 is ~2048, so only bit 2048 drops: a zza of 2051 (bits 2048, 2 and 1) becomes 3.
        this.zza &= -2049;
    }

    public final void M(cm message) {
        // getClass() throws NullPointerException on a null message before any field or bit
        // changes.
        message.getClass();
        this.zzq = message;
        this.zza |= 2048;
    }

    public final void J(long j) {
        this.zza |= 1;
        this.zze = j;
    }

    public final void O(long j) {
        this.zza |= 4096;
        this.zzr = j;
    }

    public final void K(String str) {
        this.zza |= 2;
        this.zzf = str;
    }

    public final void L(zzmg bytes) {
        this.zza |= 64;
        this.zzl = bytes;
    }

    public final void P(om message) {
        message.getClass();
        this.zzu = message;
        this.zza |= 32768;
    }

    // The argument is ignored; the flag is always set to true.
    public final void D(boolean z) {
        this.zza |= 131072;
        this.zzw = true;
    }

    public final void E(long j) {
        this.zza |= 262144;
        this.zzx = j;
    }

    public final void Q(sn message) {
        message.getClass();
        this.zzv = message;
        this.zza |= 65536;
    }
    public static un F() {
        return zzz;
    }
}
