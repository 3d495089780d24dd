/*
 * Its static h creates a t3_2, hands the u5_2 to that object's f method and returns it typed as
 * b4_2.
 */
package com.google.android.libraries.play.games.internal;

public abstract class v3 extends s5_2 implements b4_2, u4_2 {
    public static b4_2 h(u5_2 eventStager) {
        t3_2 result = new t3_2();
        result.f(eventStager);
        return result;
    }
}
