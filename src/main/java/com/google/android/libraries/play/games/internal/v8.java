/*
 * Abstract type with two shared r8 instances, a and b, and a static b() that merges a pair.
 */
package com.google.android.libraries.play.games.internal;

public abstract class v8 {
    public static final v8 a = new r8();
    public static final v8 b = new r8();

    // Combines two values; a null argument yields the other one.
    public static v8 b(v8 first, v8 second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        if (first == a) {
            return first;
        }
        // When both are non-null and first is not a: second == b returns first, second == a or
        // first == b returns second, and any other pair becomes new s8(first, second). So b(b, x)
        // gives x and b(x, a) gives a.
        return second == b ? first : (second == a || first == b) ? second : new s8(first, second);
    }

    public abstract void a();
}
