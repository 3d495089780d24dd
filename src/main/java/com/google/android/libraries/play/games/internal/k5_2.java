/*
 * Builds event records, serializes them and hands each with its metadata to the o4_2 store.
 * Pending o5_2 entries are flushed one at a time by what-0 messages on the main-thread handler, or
 * all together by zzd, which then calls the store's zza.
 */
package com.google.android.libraries.play.games.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

public final class k5_2
  implements k3_2
{
  public static final m5_2 e=new m5_2();
  public final Handler d;
  public final o4_2 a;
  public final String c;
  /**
   * Entries are compared by identity; zzd locks on this set, which is the same lock its own remove
   * uses.
   */
  public final Set b;
  public static final j5_2 f=new j5_2(0L);
  
  @Override
  public final Parcelable a(Parcelable parcelable, Object event, Object metadata)
  {
    j5_2 zeroTime=(j5_2)parcelable;
    kj config=(kj)event;
    h5_2 dimensions=(h5_2)metadata;
    
    
    // Start comes from the prior state, which is 0 in the j5_2 from zzb; the returned j5_2 makes
    // this call's now the next call's start.
    long start=zeroTime.a();
    long now=e.a();
    
    dl builder = el.D();
    builder.s(now);
    builder.t(start);
    builder.v(config);
    d(builder, dimensions, zzet.f());
    
    return new j5_2(now);
  }
  
  // Message 0 flushes the pending entry carried in the message.
  public final boolean b(Message message){
    if(message.what==0){
      o5_2 obj=(o5_2)message.obj;
      c(obj);
      b.remove(obj);
    }
    return true;
  }
  
  public k5_2(o4_2 store, String sessionId, long l){ 
    this.b = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));    
    this.a = store;
    this.c = sessionId;
    // l5_2 forwards each message to b on the main thread.
    this.d = new Handler(Looper.getMainLooper(), new l5_2(this));
  }
  
  @Override
  public final String zza(){
    return c;
  }
  
  @Override
  public final Parcelable zzb(){
    return f;
  }
  
  
  public final void c(o5_2 entry){
    long eventReceivedTime=e.a();
    // The result's a goes into the hk part and its b becomes the extensions.
    q5_2 result=entry.d(eventReceivedTime);
    dl eventBuilder = el.D();
    eventBuilder.s(eventReceivedTime);
    eventBuilder.t(entry.i());
    gk epk = hk.D();
    epk.t(entry.h());
    epk.s(result.a);
    eventBuilder.u(epk);
    zzet extensions = result.b;
    d(eventBuilder, entry.j(), extensions);
      
  }
  
  public final void d(dl event, h5_2 metadata, zzet extensions)
  {
   
    ek builder=fk.D();
    
    builder.s(metadata.b());
    event.w(builder);
    // The event is encoded only after the fk part is set, so the bytes include it.
    byte[] encoded=((el)event.zzw()).a();
  
    rn message3=sn.F();
    message3.w(metadata.a());
    message3.t(extensions);
   
    
    sn message4=(sn)message3.zzw();
    
    a.b(encoded, message4);
  }
  
  @Override
  public final void zzd(){
    // Queued messages are cleared first so they can't flush these entries a second time.
    d.removeMessages(0);
    synchronized(b) {
      Iterator iterator=b.iterator();
      Object obj;
      while(iterator.hasNext()){
        obj = iterator.next();
        c((o5_2)obj);
      }
      b.clear();
    }
    a.zza();
  }
  
}
