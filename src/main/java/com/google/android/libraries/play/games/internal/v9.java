/*
 * a(set) creates an o9 from the shared t9 and registers the shared u9 through a(). It then passes
 * each element, cast to q8, to b() in the set's iteration order.
 */
package com.google.android.libraries.play.games.internal;

import java.util.Iterator;
import java.util.Set;

public final class v9 {
    public static final r9 a = new t9();
    public static final q9 b = new u9();

    public static o9 a(Set set) {
        o9 builder = new o9(a, null);
        builder.a(b);
        Iterator it = set.iterator();
        while (it.hasNext()) {
            builder.b((q8) it.next());
        }
        return builder;
    }
}
