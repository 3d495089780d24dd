/*
 * Parcelable subclass of r5_2 that adds an h5_2 and two longs to the state it receives from its
 * superclass constructor. writeToParcel appends the three added values after the superclass
 * fields. The getters i, j and h return f, g and h as stored. The static block creates and
 * discards an m5_2, then fills CREATOR with an n5_2.
 */
package com.google.android.libraries.play.games.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

public final class o5_2 extends r5_2 {
    public static final Parcelable.Creator<o5_2> CREATOR;
    public final h5_2 g;
    public final long f;
    public final long h;

    static {
        new m5_2();
        CREATOR = new n5_2();
    }

    /**
     * The first four arguments go to the superclass. Note the argument order: startTime lands in f
     * and endTime in h. The trailing byte[] is not read.
     */
    public o5_2(pl remoteLoggingConfigurations, Set activityAllowedKeyTypes, zzet parcelOptions, long timestamp, long startTime, h5_2 playGlobalDimensions, long endTime, byte[] marker) {
        super(remoteLoggingConfigurations, activityAllowedKeyTypes, parcelOptions, timestamp);
        this.g = playGlobalDimensions;
        this.f = startTime;
        this.h = endTime;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Values come back from a Parcel in the order they were written, so a reader must take
        // this sequence as written: the zzh() long, the int -1, the output of e, f and g, then f,
        // g (written with flags 0) and h.
        parcel.writeLong(zzh());
        parcel.writeInt(-1);
        e(parcel);
        f(parcel);
        g(parcel);
        parcel.writeLong(this.f);
        parcel.writeParcelable(this.g, 0);
        parcel.writeLong(this.h);
    }

    public final long h() {
        return this.h;
    }

    public final long i() {
        return this.f;
    }

    public final h5_2 j() {
        return this.g;
    }
}
