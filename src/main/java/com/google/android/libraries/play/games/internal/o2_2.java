/*
 * Defines a message type with a bit field and one int. The shared zzf instance is passed to if_.h
 * when the class loads and returned by D. w hands out either zzf or new objects, with the field
 * information drawn from two entries plus n2_2.a.
 */
package com.google.android.libraries.play.games.internal;

public final class o2_2 extends if_ implements qg {
    private static final o2_2 zzf = new o2_2();
    private int zza;
    private int zze;

    static {
        if_.h(o2_2.class, zzf);
    }

    // Dispatches the generated-message operations by index.
    @Override
    public final Object w(int i, Object argument, Object extra) {
        // For example, i=3 returns the if_.i result over zzf, i=4 a new o2_2, i=5 a new m2_2, and
        // i=6 zzf. i=1 gives byte 1, and any other i gives null.
        int operation = i - 1;
        if (operation == 0) {
            return (byte) 1;
        }
        if (operation != 2) {
            if (operation != 3) {
                if (operation == 4) {
                    return new m2_2(null);
                }
                if (operation != 5) {
                    return null;
                }
                return zzf;
            }
            return new o2_2();
        }
        Object[] fieldInfo = {"", "", n2_2.a};
        return if_.i(zzf, "", fieldInfo);
    }

    public static o2_2 D() {
        return zzf;
    }
}
