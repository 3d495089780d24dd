package com.google.android.libraries.play.games.internal;

import java.util.Iterator;
import java.util.Set;

public final class k7{
  public k7(){}
  // Sums the hash codes of the non-null elements.
  public static int a(Set set){
    int sum = 0;
    Iterator iter = set.iterator();
    Object entry = null;
    while(iter.hasNext()){
      if((entry = iter.next()) != null)
        sum += entry.hashCode();
    }
    return sum;
  }
}
