/*
 * An of check that accepts only the values 0 through 3; a is shared.
 */
package com.google.android.libraries.play.games.internal;

public final class km
  implements of
{
  public static final of a=new km(); 
  public km() {}
  @Override
  public final boolean zza(int value){
    return (value==0||value==1||value==2||value==3);
  }
}
