package com.google.android.libraries.play.games.internal;

public final class vl extends if_ implements qg {

    private static final vl zzm;

    public static vl J() {
        return zzm;
    }

    private int zza;
    private long zze;
    private int zzh;
    private int zzi;
    private int zzj;
    private int zzk;
    private int zzl;
    private qf zzf = if_.m();
    private qf zzg = if_.m();

    static {
        vl displayInfo = new vl();
        zzm = displayInfo;
        if_.h(vl.class, displayInfo);
    }

    public static sl D() {
        return (sl) zzm.C();
    }

    public final void K(int value) {
        qf list = this.zzf;
        // When zza() on the current list is false, the list is first replaced by if_.n(list), so
        // the append goes to the replacement.
        if (!list.zza()) {
            this.zzf = if_.n(list);
        }
        // The value is stored minus one, so K(1) appends 0; L does the same for zzg.
        this.zzf.zzh(value - 1);
    }

    public final void L(int value) {
        qf list = this.zzg;
        if (!list.zza()) {
            this.zzg = if_.n(list);
        }
        this.zzg.zzh(value - 1);
    }

    // Message runtime hooks, chosen by index.
    @Override
    public final Object w(int methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke - 1) {
            case 0: return (byte) 1;
            case 2: {
                return if_.i(zzm, "", new Object[]{"", "", "", ul.a, "", tl.a, "", "", "", "", "", rl.a});
            }
            case 3: return new vl();
            case 4: return new sl(null);
            case 5: return zzm;
            default: return null;
        }
    }

    public final void E(long timestampMicros) {
        this.zza |= 1;
        this.zze = timestampMicros;
    }

    public final void F(int widthPx) {
        this.zza |= 2;
        this.zzh = widthPx;
    }

    public final void G(int heightPx) {
        this.zza |= 4;
        this.zzi = heightPx;
    }

    public final void H(int densityDpi) {
        this.zza |= 8;
        this.zzj = densityDpi;
    }

    public final void I(int orientation) {
        this.zza |= 16;
        this.zzk = orientation;
    }

    public final void M(int scaleMode) {
        // M shifts its value the same way, so M(3) stores 2 in zzl.
        this.zzl = scaleMode - 1;
        this.zza |= 32;
    }
}
