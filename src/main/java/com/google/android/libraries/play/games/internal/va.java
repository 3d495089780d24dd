/*
 * ja subclass that accepts every level. Its constructor keeps only str2, fixing an empty prefix,
 * Level.ALL, 2 and wa's shared set and s9. c() takes a name from the a9.a entry, else from a(),
 * else from data.zzg().a(), and passes it with the data to wa.h.
 */
package com.google.android.libraries.play.games.internal;

import java.util.Set;
import java.util.logging.Level;

public final class va extends ja {
    public final Set d;
    public final String b;
    public final Level c;
    public final int f;
    public final s9 e;

    public va(String str, String str2, boolean z, int i, boolean z2, boolean z3) {
        super(str2);
        Level level = Level.ALL;
        int i2 = wa.j;
        this.b = "";
        this.f = 2;
        this.c = level;
        this.d = wa.f();
        this.e = wa.g();
    }

    @Override
    public final boolean b(Level level) {
        return true;
    }

    @Override
    public final void c(g9 data) {
        String str = (String) data.zzl().d(a9.a);
        if (str == null) {
            str = a();
        }
        if (str == null) {
            str = data.zzg().a();
            // Cut off a nested class suffix after the last package separator.
            int indexOf = str.indexOf('$', str.lastIndexOf('.'));
            // The search starts after the last '.', so "a.b.Outer$In$Deep" becomes "a.b.Outer". A
            // name without '.' is searched from index -1, which covers the whole string.
            if (indexOf >= 0) {
                str = str.substring(0, indexOf);
            }
        }
        wa.h(data, pa.a(this.b, str, true), this.f, this.c, this.d, this.e);
    }
}
