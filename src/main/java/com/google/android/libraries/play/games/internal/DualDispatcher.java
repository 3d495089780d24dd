/*
 * Routes keyed values to handlers taken from an o9 config: per-key maps of single and list
 * handlers, plus a default of each kind. For a batch, b tries the key's own list handler first. It
 * then tries the default list handler, but only if the key has no single handler of its own.
 * Failing both, it feeds each value through a, which picks the key's single handler or else the
 * default single one.
 */
package com.google.android.libraries.play.games.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DualDispatcher extends s9 {
    public final q9 defaultList;
    public final r9 defaultSingle;
    public final Map listHandlers;
    public final Map singleHandlers;

    public DualDispatcher(o9 config, byte[] options) {
        // The handler maps are new HashMaps filled from the config, so changing entries in them
        // leaves the config's own maps untouched.
        HashMap singles = new HashMap();
        this.singleHandlers = singles;
        HashMap lists = new HashMap();
        this.listHandlers = lists;
        singles.putAll(config.d());
        lists.putAll(config.e());
        this.defaultSingle = config.f();
        this.defaultList = config.g();
    }

    @Override
    public final void b(q8 key, Iterator values, Object target) {
        q9 handler = (q9) this.listHandlers.get(key);
        if (handler != null) {
            handler.a(key, values, target);
            return;
        }
        q9 fallback = this.defaultList;
        // A key with its own single handler skips the default list handler, so its specific
        // handler still sees every value.
        if (fallback != null && !this.singleHandlers.containsKey(key)) {
            fallback.a(key, values, target);
            return;
        }
        // No list handler applies, so dispatch each value on its own.
        while (values.hasNext()) {
            a(key, values.next(), target);
        }
    }

    @Override
    public final void a(q8 key, Object value, Object target) {
        r9 handler = (r9) this.singleHandlers.get(key);
        if (handler != null) {
            handler.a(key, value, target);
        } else {
            // defaultSingle is called without a null check, so the config must supply one whenever
            // a key without a single handler is dispatched.
            this.defaultSingle.a(key, value, target);
        }
    }
}
