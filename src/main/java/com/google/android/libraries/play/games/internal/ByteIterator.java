/*
 * Iterator whose nextByte hands back the next element as a primitive byte rather than an Object.
 */
package com.google.android.libraries.play.games.internal;

import java.util.Iterator;

public interface ByteIterator extends Iterator {
    byte nextByte();
}
