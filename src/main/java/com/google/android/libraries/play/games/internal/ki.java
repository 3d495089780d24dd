/*
 * A message type with one shared instance zzf, registered with if_ at class load; E and F both
 * return it.
 */
package com.google.android.libraries.play.games.internal;

public final class ki
    extends ff implements qg {

    private static final ki zzf;

    private byte zze = 2;
    static {
        zzf = new ki();
      if_.h(
            ki.class, zzf);
    }

    @Override
    public final Object w(int methodToInvoke, Object arg0, Object arg1) {
        // Case 0 reports the flag zze, which starts at 2; any unlisted case sets it to 0 for a
        // null arg0, else to 1.
        switch (methodToInvoke - 1) {
        case 0: break;
        case 2: return if_.i(zzf, "", null);
        case 3: return new ki();
        case 4: return new ji(null);
        case 5: return zzf;
        default:
          zze = arg0 == null ? (byte) 0 : (byte) 1;
          return null;
  }
  return zze;
}

        public static ki E() {
      return zzf;
}

public static ki F() {
        return zzf;
    }
}
