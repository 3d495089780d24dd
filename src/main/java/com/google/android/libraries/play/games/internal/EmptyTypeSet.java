/*
 * When the class loads, sets STATE to 0, publishes a one-element KEYS set holding
 * ContextKeys.DEFAULT_KEY, and builds a KeyRegistry from a spec made from KEYS.
 */
package com.google.android.libraries.play.games.internal;

import java.util.Collections;
import java.util.Set;

public final class EmptyTypeSet {
    public static final int STATE;
    public static final Set KEYS;

    static {
        STATE = 0;
        KEYS = Collections.singleton(ContextKeys.DEFAULT_KEY);
        RegistrySpec spec = ListenerRegistry.create(KEYS);
        new KeyRegistry(spec, null);
    }
}
