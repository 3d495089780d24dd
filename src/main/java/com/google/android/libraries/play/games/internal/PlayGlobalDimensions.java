/*
 * Parcelable pair of two messages, a DimensionData and a RootMessage. writeToParcel turns each
 * into bytes and writes it as an int length followed by the byte array, A before B. The
 * PlayGlobalDimensionsCreator held in CREATOR rebuilds instances, so it must read fields in that
 * same order.
 */
package com.google.android.libraries.play.games.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class PlayGlobalDimensions implements Parcelable {
    public static final InjectedLogger DESCRIPTOR_NAME;
    public static final Parcelable.Creator<PlayGlobalDimensions> CREATOR;
    public final DimensionData dataA;
    public final RootMessage dataB;

    public PlayGlobalDimensions(final DimensionData dataA, final RootMessage dataB) {
        this.dataA = dataA;
        this.dataB = dataB;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        final byte[] bytesA = this.dataA.toByteArray();
        final int lengthA = bytesA.length;
        final byte[] bytesB = this.dataB.toByteArray();
        final int lengthB = bytesB.length;
        parcel.writeInt(lengthA);
        parcel.writeByteArray(bytesA);
        parcel.writeInt(lengthB);
        parcel.writeByteArray(bytesB);
    }

    @Override
    public final int describeContents() {
        // 0 tells Android that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    public static InjectedLogger getDescriptorName() {
        return PlayGlobalDimensions.DESCRIPTOR_NAME;
    }

    public final DimensionData getDataA() {
        return this.dataA;
    }

    public final RootMessage getDataB() {
        return this.dataB;
    }

    static {
        // Built once from a fixed slash-separated name and returned by getDescriptorName.
        DESCRIPTOR_NAME = InjectedLogger.forName("com/google/android/libraries/play/logging/ulex/common/play/logsystem/PlayGlobalDimensionData");
        CREATOR = new PlayGlobalDimensionsCreator();
    }
}
