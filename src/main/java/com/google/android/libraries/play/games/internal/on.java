package com.google.android.libraries.play.games.internal;

public final class on extends if_ implements qg {
    private static final on zzi = new on();
    private int zza;
    private boolean zzg;
    private int zze;
    private String zzf = "";
    private int zzh;

    static {
        if_.h(on.class, zzi);
    }

    public static on D(byte[] data, te extensionRegistry) throws zznw {
        return (on) if_.s(zzi, data, extensionRegistry);
    }

    public static mn E() {
        return (mn) zzi.C();
    }

    // Dispatches the generated-message operations by index.
    @Override
    public final Object w(int i, Object argument, Object extra) {
        // For example, i=3 gives the if_.i result that includes nn.a, i=4 a new on, i=5 a new mn,
        // and i=6 zzi. i=1 returns byte 1, and the rest return null.
        int operation = i - 1;
        if (operation == 0) {
            return (byte) 1;
        }
        if (operation != 2) {
            if (operation != 3) {
                if (operation == 4) {
                    return new mn(null);
                }
                if (operation != 5) {
                    return null;
                }
                return zzi;
            }
            return new on();
        }
        Object[] fieldInfo = {"", "", nn.a, "", "", ""};
        return if_.i(zzi, "", fieldInfo);
    }

    public static on F() {
        return zzi;
    }

    public static on H() {
        return zzi;
    }

    public final void G(boolean enabled) {
        // Bit 4 of zza marks zzg as set.
        this.zza |= 4;
        this.zzg = enabled;
    }

    public final void I(int mode) {
        // Stores one less than the given mode, so I(3) leaves zze at 2. Bit 1 of zza marks it as
        // set.
        this.zze = mode - 1;
        this.zza |= 1;
    }
}
