/*
 * Declares two hooks: one that acts on an object, and one that writes a map entry through a zh
 * writer.
 */
package com.google.android.libraries.play.games.internal;

import java.io.IOException;
import java.util.Map;

public abstract class ue {
    public abstract void a(Object obj);

    public abstract void b(zh writer, Map.Entry entry) throws IOException;
}
