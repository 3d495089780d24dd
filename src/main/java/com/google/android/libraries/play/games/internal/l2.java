/*
 * A message with a value zze and an int zza that starts at 0; its shared instance zzf is
 * registered with if_ at class load and returned by D.
 */
package com.google.android.libraries.play.games.internal;

public final class l2
    extends if_ implements qg {

    private Object zze;
    private static final l2 zzf;

    static {
        zzf = new l2();
        if_.h(
            l2.class, zzf);
    }

    private int zza = 0;

    @Override
    public final Object w(int methodToInvoke, Object first, Object second) {
        // Case 4 makes a k2 around this type's default, case 0 returns 1, and unlisted cases
        // return null.
        switch (methodToInvoke - 1) {
        case 0: break; 
        case 2:
            Object[] arrayOfObject = new Object[]{"", ""};
            return if_.i(zzf, "", arrayOfObject);
        case 3:
            return new l2();
        case 4:
            return new k2(null);
        case 5:
            return zzf;
        default:
            return null;
        }

        return (byte) 1;
    }

    public static l2 D() {
        return zzf;
    }
}
