/*
 * Holds a group of numeric fields and two growable lists, with one shared default instance that P
 * returns and that b0 starts from. Each scalar setter ORs its own bit into zza before storing, so
 * zza records which fields have been set: 1 for zze, 2 for zzf, 4 for zzh, 8 for zzi, and 16
 * through 1024 for zzk up to zzq. Before appending, each list method calls zza() on the current
 * list. If that returns false, it first swaps in the list that if_.n or if_.q returns for it. The
 * w method answers the base class's numbered requests.
 */
package com.google.android.libraries.play.games.internal;

public final class zl extends if_ implements qg {
    private long zze;
    private int zzf;
    private qf zzg = if_.m();
    /**
     * Bit mask of fields that have been set. Each setter ORs in a different power of two, and no
     * code in this class clears a bit.
     */
    private int zza;
    private int zzh;
    private uf zzj = if_.p();
    private int zzi;
    private int zzk;
    private int zzl;
    private int zzm;
    private int zzn;
    private static final zl zzr;
    static {
        // Created once when the class loads and passed to if_.h with the class, so P, b0 and w's
        // op 6 all reach this same object.
        if_.h(zl.class, zzr = new zl());
    }
    private int zzo;
    private int zzp;
    private int zzq;

    /**
     * Returns what C() yields on the default instance, cast to wl; a result of any other type
     * would throw ClassCastException here.
     */
    public static wl b0()
    {
        return (wl) zzr.C();
    }

    public final void H(vl event) {
        // Throws NullPointerException for a null event before the list is touched, so a null never
        // reaches zzj.
        event.getClass();
        final uf events = this.zzj;
        // When zza() on the current list reports false, the field is replaced by what if_.q
        // returns for it, so the add below goes to that list.
        if (!events.zza()) this.zzj = if_.q(events);
        this.zzj.add(event);
    }

    public final void G(int sourceId) {
        this.zza |= 8;
        this.zzi = sourceId;
    }

    public final void E(int eventCode) {
        this.zza |= 2;
        this.zzf = eventCode;
    }

    public final int R() {
        return zzf;
    }

    public final void D(long timestampMillis) {
        this.zza |= 1;
        this.zze = timestampMillis;
    }

    /**
     * Stores one less than the argument: Q(1) appends 0 and Q(5) appends 4. S reports how many
     * values have been appended.
     */
    public final void Q(int j) {
        final qf codes = this.zzg;
        if (!codes.zza()) this.zzg = if_.n(codes);
        this.zzg.zzh(j - 1);
    }

    public final int S() {
        return this.zzg.size();
    }

    public final int V() {
        return this.zzj.size();
    }

    // Dispatches on the operation code passed by the base class.
    @Override
    public final Object w(final int op, Object arg, Object arg2) {
        final String __defaultInfo__ = "";

        // Cases test op - 1. So op 1 returns the byte 1, op 3 returns the if_.i table for the
        // default instance, op 4 a new zl, op 5 a new wl, and op 6 the default instance; op 2 and
        // any other value return null.
        switch (op - 1) {
            case 2:
                // Sixteen entries, mostly empty strings, with xl.a at index 4 and vl.class, the
                // element type H appends to zzj, at index 8.
                final Object[] array = new Object[16];
                array[0] = "";
                array[1] = "";
                array[2] = "";
                array[3] = "";
                array[4] = xl.a;
                array[5] = "";
                array[6] = "";
                array[7] = "";
                array[8] = vl.class;
                array[9] = __defaultInfo__;
                array[10] = __defaultInfo__;
                array[11] = __defaultInfo__;
                array[12] = __defaultInfo__;
                array[13] = __defaultInfo__;
                array[14] = __defaultInfo__;
                array[15] = __defaultInfo__;
                return if_.i(zzr, "", array);

            case 4:
                return new wl(null);

            case 5:
                return zzr;

            case 0:
                return (byte) 1;

            case 3:
                return new zl();
            default:
                return null;
        }
    }

    public final void F(int durationMillis) {
        this.zza |= 4;
        this.zzh = durationMillis;
    }

    public final int T() {
        return zzh;
    }

    // Stores the constant 1 regardless of the argument.
    public final void O(int v) {
        this.zza |= 1024;
        this.zzq = 1;
    }

    public final int U() {
        return zzi;
    }

    public final void I(int v) {
        this.zza |= 16;
        this.zzk = v;
    }

    public final int W() {
        return zzk;
    }

    public final void J(int v) {
        this.zza |= 32;
        this.zzl = v;
    }

    public final int X() {
        return zzl;
    }

    public final void K(int v) {
        this.zza |= 64;
        this.zzm = v;
    }

    public final int Y() {
        return zzm;
    }

    public final void L(int v) {
        this.zza |= 128;
        this.zzn = v;
    }

    public final int Z() {
        return zzn;
    }

    public final void M(int v) {
        this.zza |= 256;
        this.zzo = v;
    }

    public final int a0() {
        return zzo;
    }

    public final void N(final int flags) {
        this.zza |= 512;
        this.zzp = flags;
    }

    public static zl P() {
        return zl.zzr;
    }
}
