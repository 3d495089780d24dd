/*
 * Caches one value per j8 key, creating values with the subclass's a(); k8 removes keys through
 * c().
 */
package com.google.android.libraries.play.games.internal;

import java.util.concurrent.ConcurrentHashMap;

public abstract class l8{
  public final ConcurrentHashMap a=new ConcurrentHashMap<>();
  
  public abstract Object a();

  public final Object b(j8 key, l9 source){
    Object currentValue = a.get(key);
    if(currentValue != null)
      return currentValue;
    Object newValue = a();
    // If another thread stored a value first, that value is returned and this new one is dropped.
    Object temp = a.putIfAbsent(key, newValue);
    if(temp == null){
      int end = source.a();
      k8 removalTask = null;
      for(int i=0; i<end; i++){
        q8 currentKey = source.b(i);
        // Only the storing thread calls a() on each o8 found under c8.f.
        if(c8.f.equals(currentKey)){
          Object value=source.c(i);
          if(value instanceof o8){
            if(removalTask == null){
              removalTask = new k8(this, key);
            }
            ((o8)value).a();
          }
        }
      }
      return newValue;
    }
    return temp;
  }
  public final ConcurrentHashMap c(){
    return a;
  }
  
}
