/*
 * Contract pairing a non-null a(j3_2, t5_2) call with a no-argument zzb.
 */
package com.google.android.libraries.play.games.internal;

import org.jetbrains.annotations.NotNull;

public interface o3_2 {
    @NotNull
    Object a(@NotNull j3_2 logId, @NotNull t5_2 backgroundEventBuilderFactory);

    void zzb();
}
