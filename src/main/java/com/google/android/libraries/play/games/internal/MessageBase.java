/*
 * Extends qg with accessors for bytes, two og values and a size, plus writing to a me.
 */
package com.google.android.libraries.play.games.internal;

import java.io.IOException;

public interface MessageBase extends qg {

    zzmg getBytes();

    og getExtensions();

    og getFieldSet();

    int getSerializedSize();

    void writeTo(me output) throws IOException;
}
