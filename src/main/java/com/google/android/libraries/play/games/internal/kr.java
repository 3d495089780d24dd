/*
 * A message with int fields zza and zze and a shared default instance zzf, registered with if_ at
 * class load; D returns zzf.
 */
package com.google.android.libraries.play.games.internal;

public final class kr
  extends if_ implements qg {

  private int zza;
  private int zze;

  private static final kr zzf;

  static {
    zzf = new kr();
    if_.h(
        kr.class, zzf);
  }

  @Override
  public final Object w(int methodToInvoke, Object arg0, Object arg1) {
    // Case 0 breaks out to return 1, and unlisted cases return null.
    switch (methodToInvoke - 1) {
    case 0: break; 
    case 2: 
    Object[] arrayOfObject = new Object[2];
    arrayOfObject[0] = "";
    arrayOfObject[1] = "";  
    return if_.i(zzf, "", arrayOfObject);
    case 3: return new kr();
    case 4: return new jr(null);
    default: return null;
    case 5: return zzf;
    }
    
    return (byte) 1;
}


public static kr D() {
    return zzf;
  }


}
