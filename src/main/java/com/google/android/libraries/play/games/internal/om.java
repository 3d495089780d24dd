/*
 * Defines a message type with an int zze and seven nested references, plus a presence mask zza. D
 * returns the shared zzm.C() cast to nm, and F returns zzm itself. The setters write a field and
 * set its bit in zza: bit 1 for zze through G, and bit 2 for zzf through E. The field information
 * that w builds includes fo.a().
 */
package com.google.android.libraries.play.games.internal;

public final class om extends if_ implements qg {
    private static final om zzm = new om();
    private int zza;
    private int zze;
    private im zzf;
    private vm zzg;
    private dn zzh;
    private qn zzi;
    private hn zzj;
    private mm zzk;
    private tm zzl;

    static {
        if_.h(om.class, zzm);
    }

    public static nm D() {
        return (nm) zzm.C();
    }

    // Dispatches the generated-message operations by index.
    @Override
    public final Object w(int i, Object argument, Object extra) {
        // For example, i=4 gives a new om, i=5 a new nm, and i=6 zzm. i=1 yields byte 1, and
        // anything else yields null.
        int operation = i - 1;
        if (operation == 0) {
            return (byte) 1;
        }
        if (operation != 2) {
            if (operation != 3) {
                if (operation == 4) {
                    return new nm(null);
                }
                if (operation != 5) {
                    return null;
                }
                return zzm;
            }
            return new om();
        }
        Object[] fieldInfo = {"", "", fo.a(), "", "", "", "", "", "", ""};
        return if_.i(zzm, "", fieldInfo);
    }

    public static om F() {
        return zzm;
    }

    public final void E(im value) {
        // The getClass call throws a NullPointerException for a null value before any field
        // changes.
        value.getClass();
        this.zzf = value;
        this.zza |= 2;
    }

    public final void G(int i) {
        // Records zze together with presence bit 1 in zza.
        this.zze = 4;
        this.zza |= 1;
    }
}
