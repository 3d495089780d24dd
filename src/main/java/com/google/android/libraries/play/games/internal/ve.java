/*
 * Implements two methods of ue. The method a calls b() on the zza field of the message cast to ff.
 * The method b writes one map entry through the writer. It switches on the ordinal of the key's b
 * field and calls one writer method per ordinal, passing key.a and the value cast to the boxed
 * type that case expects.
 */
package com.google.android.libraries.play.games.internal;

import java.io.IOException;
import java.util.Map;

public final class ve extends ue {

    @Override
    public final void a(Object message) {
        ((ff) message).zza.b();
    }

    @Override
    public final void b(zh writer, Map.Entry entry) throws IOException {
        // The entry key must be a gf, and the value must match the cast its case applies;
        // otherwise ClassCastException is thrown partway through the switch.
        gf key = (gf) entry.getKey();
        // Picks the writer call from the ordinal of the key's field type.
        switch (key.b.ordinal()) {
            case 0:
                writer.zzf(key.a, (Double) entry.getValue());
                return;
            case 1:
                writer.zze(key.a, (Float) entry.getValue());
                return;
            case 2:
                writer.zzc(key.a, (Long) entry.getValue());
                return;
            case 3:
                // Ordinals 2 and 3 both take a Long but use different writer calls, zzc and zzh.
                writer.zzh(key.a, (Long) entry.getValue());
                return;
            case 4:
                writer.zzi(key.a, (Integer) entry.getValue());
                return;
            case 5:
                writer.zzj(key.a, (Long) entry.getValue());
                return;
            case 6:
                writer.zzk(key.a, (Integer) entry.getValue());
                return;
            case 7:
                writer.zzl(key.a, (Boolean) entry.getValue());
                return;
            case 8:
                writer.zzm(key.a, (String) entry.getValue());
                return;
            case 9:
                // Ordinals 9 and 10 pass the value uncast, together with what zg.a().b returns for
                // the value's runtime class. A null value throws NullPointerException at
                // getClass().
                writer.a(key.a, entry.getValue(),
                        zg.a().b(entry.getValue().getClass()));
                return;
            case 10:
                writer.b(key.a, entry.getValue(),
                        zg.a().b(entry.getValue().getClass()));
                return;
            case 11:
                writer.c(key.a, (zzmg) entry.getValue());
                return;
            case 12:
                writer.zzo(key.a, (Integer) entry.getValue());
                return;
            case 13:
                // Ordinal 13 reuses the call of ordinal 4, zzi with an Integer. For example, an
                // entry with value 7 under either ordinal ends in writer.zzi(key.a, 7).
                writer.zzi(key.a, (Integer) entry.getValue());
                return;
            case 14:
                writer.zzb(key.a, (Integer) entry.getValue());
                return;
            case 15:
                writer.zzd(key.a, (Long) entry.getValue());
                return;
            case 16:
                writer.zzp(key.a, (Integer) entry.getValue());
                return;
            case 17:
                writer.zzq(key.a, (Long) entry.getValue());
                return;
            // Ordinals above 17 write nothing and return quietly.
            default:
                return;
        }
    }
}
