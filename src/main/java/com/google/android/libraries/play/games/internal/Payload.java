/*
 * Pairs a byte array with an sn, both held in final fields set at construction.
 */
package com.google.android.libraries.play.games.internal;

public final class Payload {
    public final byte[] bytes;
    public final sn store;

    public Payload(byte[] bytes, sn store) {
        this.bytes = bytes;
        this.store = store;
    }
}
