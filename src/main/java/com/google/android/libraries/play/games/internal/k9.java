/*
 * The l9 with no entries: size 0, every key lookup returns null, and every index read throws;
 * l9.e() returns the shared instance a.
 */
package com.google.android.libraries.play.games.internal;

public final class k9
  extends l9
{
  public static final k9 a=new k9();
  
  public k9() {}
  
  
  @Override
  public final int a(){
    return 0;
  }
  
  @Override
  public final q8 b(int index){
    throw new IndexOutOfBoundsException("cannot read from empty metadata");
  }
  
  @Override
  public final Object d(q8 key){
    return null;
  }
  
  @Override
  public final Object c(int index){
    throw new IndexOutOfBoundsException("cannot read from empty metadata");
  }
}
