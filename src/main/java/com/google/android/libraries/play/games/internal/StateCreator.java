/*
 * Parcelable.Creator that rebuilds an r5_2 from a parcel in a fixed sequence. It reads a long,
 * then an int that it negates into mode, then takes an EntryBuilder, a Set and a zzet from r5_2's
 * static helpers; newArray makes r5_2 arrays.
 */
package com.google.android.libraries.play.games.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

public final class StateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Parcel reads advance one cursor, so these steps must stay in the order the data was
        // written.
        long storedLong = parcel.readLong();
        // The stored int is read negated.
        int mode = -parcel.readInt();
        EntryBuilder entries = r5_2.a(mode, parcel);
        Set set = r5_2.b(parcel);
        zzet state = r5_2.c(mode, parcel);
        return new r5_2(entries, set, state, storedLong);
    }

    @Override
    public final Object[] newArray(int size) {
        return new r5_2[size];
    }
}
