package com.google.android.libraries.play.games.internal;

public final class vi extends if_ implements qg {

    private static final vi zzm;

    static {
        vi info = new vi();
        zzm = info;
        if_.h(vi.class, info);
    }

    public static xh I() {
        return (xh) zzm.C();
    }

    private zo zzg;
    /**
     * Presence mask: bit 1 marks zzg, bit 2 marks zzh and bit 4 marks zzj; G tests only bit 4.
     */
    private int zza;
    private c0_2 zzh;
    private zo zzj;
    private d3_2 zzk;
    private d3_2 zzl;
    private long zzf;
    private int zzi;
    private String zze = "";

    public final zo E() {
        zo info = this.zzg;
        if (info == null) {
            return zo.G();
        }
        return info;
    }

    public final c0_2 F() {
        c0_2 configuration = this.zzh;
        if (configuration == null) {
            return c0_2.G();
        }
        return configuration;
    }

    public final zo H() {
        zo info = this.zzj;
        if (info == null) {
            return zo.G();
        }
        return info;
    }

    public final void J(String deviceName) {
        // Calling getClass() on null throws NullPointerException. Unlike L, M and O, this setter
        // sets no presence bit.
        deviceName.getClass();
        this.zze = deviceName;
    }

    public final void L(zo creationInfo) {
        creationInfo.getClass();
        this.zzg = creationInfo;
        this.zza |= 1;
    }

    public final void M(c0_2 configuration) {
        configuration.getClass();
        this.zzh = configuration;
        this.zza |= 2;
    }

    public final void O(zo fallbackInfo) {
        fallbackInfo.getClass();
        this.zzj = fallbackInfo;
        this.zza |= 4;
    }

    // Message runtime hooks, chosen by index.
    @Override
    public final Object w(int methodToInvoke, Object arg0, Object arg1) {
        // Example: methodToInvoke 4 reaches case 3 and yields a new vi, and 6 yields the shared
        // zzm. Index 2 falls to default and returns null.
        switch (methodToInvoke - 1) {
            case 0: return (byte) 1;
            case 2: {
                return if_.i(zzm, "", new Object[]{"", "", "", "", "", "", "", "", ""});
            }
            case 3: return new vi();
            case 4: return new xh(null);
            case 5: return zzm;
            default: return null;
        }
    }

    public static vi P() {
        return zzm;
    }

    public final String D() {
        return this.zze;
    }

    public final boolean G() {
        return (this.zza & 4) != 0;
    }

    public final void K(long startTimeMicros) {
        // This stores zzf without touching zza; N does the same for zzi.
        this.zzf = startTimeMicros;
    }

    public final void N(int status) {
        this.zzi = status;
    }

    // Maps the stored number through z2_2; 0 falls back to 1.
    public final int Q() {
        int status = z2_2.b(this.zzi);
        if (status == 0) {
            return 1;
        }
        return status;
    }
}
