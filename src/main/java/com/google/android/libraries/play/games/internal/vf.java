/*
 * Holds shared constants and helpers: the UTF-8 charset in a, an empty byte array in b, a
 * boolean-to-int mapping, a byte hash accumulator and a non-null check. Class initialization also
 * builds a je over the empty array and calls c(0) on it.
 */
package com.google.android.libraries.play.games.internal;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Objects;

public final class vf {
    public static final Charset a;
    public static final byte[] b;

    static {
        Charset.forName("US-ASCII");
        a = Charset.forName("UTF-8");
        Charset.forName("ISO-8859-1");
        b = new byte[0];
        ByteBuffer.wrap(b);
        byte[] arrayNoCopy = b;
        int streamConstant = ke.b;
        je codedInputBuffer = new je(arrayNoCopy, 0, 0, false, null);
        try {
            // A zznw thrown here becomes IllegalArgumentException, which fails initialization of
            // vf.
            codedInputBuffer.c(0);
        } catch (zznw e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Object a(Object obj, String str) {
        // A null obj throws NullPointerException with the message "messageType"; otherwise obj is
        // returned as is.
        Objects.requireNonNull(obj, "messageType");
        return obj;
    }

    public static int b(boolean value) {
        // These are the same values as Boolean.hashCode: 1231 for true and 1237 for false.
        if (value) {
            return 1231;
        }
        return 1237;
    }

    // Rolling hash with factor 31 over length bytes from offset.
    public static int c(int hash, byte[] bytes, int offset, int length) {
        for (int index = 0; index < length; index++) {
            // Example: hash 0 over bytes {1, 2} gives (0*31+1)*31+2 = 33. Bytes are signed, so
            // values above 127 add negatives, and int overflow wraps.
            hash = (hash * 31) + bytes[offset + index];
        }
        return hash;
    }

    public static boolean d(pg message) {
        if (message instanceof yd) {
            yd lazy = (yd) message;
            throw null;
        }
        // Any message that is not a yd yields false.
        return false;
    }
}
