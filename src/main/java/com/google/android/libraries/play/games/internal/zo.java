package com.google.android.libraries.play.games.internal;

import java.util.Iterator;
import java.util.List;

public final class zo extends if_ implements qg {
    private qf zza = if_.m();
    private qf zze = if_.m();
    private static final rf zzf;
    private static final zo zzg;
    static {
        // zzf is assigned before the default instance is created and registered, so it is already
        // set when if_.h runs.
        zzf = new yl();
        if_.h(zo.class, zzg = new zo());
    }

    public static ym F() {
        return (ym) zo.zzg.C();
    }

    public final List E() {
        return new sf(this.zze, zo.zzf);
    }

    // Dispatches on the operation code passed by the base class.
    @Override
    public final Object w(final int op, final Object o, final Object o2) {
        // op 2 reaches case 1 and returns null, the same as any unlisted op.
        switch (op - 1) {
            case 3: {
                return new zo();
            }
            case 4: {
                return new ym(null);
            }
            case 2: {
                return if_.i(zo.zzg, "", new Object[]{"", ""});
            }
            case 0: {
                return (byte)1;
            }
            case 1: {
                return null;
            }
            default: {
                return null;
            }
            case 5: {
                return zo.zzg;
            }
        }
    }

    public static zo G() {
        return zo.zzg;
    }

    public final void H(final int int1) {
        final qf ids = this.zza;
        if (!ids.zza()) {
            this.zza = if_.n(ids);
        }
        this.zza.zzh(int1);
    }

    public final void I(final Iterable iterable) {
        final qf extraIds = this.zze;
        if (!extraIds.zza()) {
            this.zze = if_.n(extraIds);
        }
        // Each element is unboxed by the int cast, so a null element throws NullPointerException
        // and leaves the earlier elements already appended.
        final Iterator<Integer> iterator = ((Iterable<Integer>) iterable).iterator();
        while (iterator.hasNext()) {
            this.zze.zzh((int)iterator.next());
        }
    }

    public static zo J() {
        return zo.zzg;
    }

    public final List D() {
        return this.zza;
    }
}
