/*
 * Keeps a default instance, zze, registered via if_.h and returned by D, plus one list field, zza,
 * starting from if_.m(). The method w answers index 3 with if_.i over zze and an array naming
 * qo.a. Indexes 4 to 6 yield a new vo, a new uo or zze.
 */
package com.google.android.libraries.play.games.internal;

public final class vo extends if_ implements qg {

    private static final vo zze;

    public static vo D() {
        return zze;
    }

    private qf zza = if_.m();

    static {
        vo itemList = new vo();
        zze = itemList;
        if_.h(vo.class, itemList);
    }

    // Message runtime hooks, chosen by index.
    @Override
    public final Object w(int methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke - 1) {
            case 0: return (byte) 1;
            case 2: {
                return if_.i(zze, "", new Object[]{"", qo.a});
            }
            case 3: return new vo();
            case 4: return new uo(null);
            case 5: return zze;
            default: return null;
        }
    }
}
