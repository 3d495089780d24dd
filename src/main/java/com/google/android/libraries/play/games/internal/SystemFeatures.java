/*
 * Reports whether the package manager lists the cn.google system feature, querying once and
 * caching the Boolean in a static field under the class lock, so later calls ignore their Context.
 */
package com.google.android.libraries.play.games.internal;

import android.content.Context;

public final class SystemFeatures {
    public static Boolean cachedCnGoogleFeature;

    public static synchronized boolean hasCnGoogleFeature(Context context) {
        boolean result;
        synchronized (SystemFeatures.class) {
            if (cachedCnGoogleFeature == null) {
                cachedCnGoogleFeature = Boolean.valueOf(context.getPackageManager().hasSystemFeature("cn.google"));
            }
            result = cachedCnGoogleFeature.booleanValue();
        }
        return result;
    }
}
