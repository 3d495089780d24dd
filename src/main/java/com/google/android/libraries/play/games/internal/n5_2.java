/*
 * Rebuilds an o5_2 from a Parcel; the reads must follow the writer's field order exactly, or every
 * later field is misread.
 */
package com.google.android.libraries.play.games.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

public final class n5_2 implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      long headLong = parcel.readLong();
      // The stored int is negated, so a stored -3 gives code 3 for both r5_2.a and r5_2.c.
      int code = -parcel.readInt();
      pl list = r5_2.a(code, parcel);
      Set set = r5_2.b(parcel);
      zzet extra = r5_2.c(code, parcel);
      long middleLong = parcel.readLong();
      h5_2 nested = (h5_2)parcel.readParcelable(h5_2.class.getClassLoader());
      long tailLong = parcel.readLong();
      return new o5_2(list, set, extra, headLong, middleLong, nested, tailLong, null);
   }

   @Override
   public final Object[] newArray(int size) {
      return new o5_2[size];
   }
}
