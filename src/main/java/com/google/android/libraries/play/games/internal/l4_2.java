/*
 * Collects the settings for an o4_2 store: context, client info, package name, timeout and session
 * strings, plus an e6_2 options object with flags m and n on. a(...) changes h and returns this,
 * so it can be chained before b(), which builds a q4_2 from these fields.
 */
package com.google.android.libraries.play.games.internal;

import android.content.Context;

public final class l4_2 {

  public final Context a;
  public final zzdi d;
  public final e6_2 h;
  public final x6_2 i;
  public final x6_2 j;
  public final String c;
  public final String b;
  public final long e;
  public final String f;
  public final String g;

  public final o4_2 b(){
    x6_2 dataMessage = this.i;
    x6_2 eventMessage = this.j;
    String sessionIdMessage  = this.b;
    zzdi clientInfoMessage = this.d;
    String packageNameMessage = this.c;
    long timeoutMessage = this.e;
    String versionNumberMessage = this.f;
    String gameIdMessage = this.g;
    Context context = this.a;
    e6_2 requestBuilderMessage = this.h;
    boolean timedMessage=true;
    // The argument order differs from the field order: the two x6_2 values come first, then
    // context and h, a null slot, then the strings and timeout, and finally true.
    return new q4_2(dataMessage, eventMessage, context, requestBuilderMessage, null, sessionIdMessage, clientInfoMessage, packageNameMessage, timeoutMessage, versionNumberMessage, gameIdMessage, timedMessage);
  
}

  public l4_2(
    Context context, String authScope, String packageName, zzdi clientInfo, long timeout, String version, String gameSessionId, boolean tracing)
  {
    this.a = context;
    this.b = "oauth2:https://www.googleapis.com/auth/googleplay";
    this.c = packageName;
    this.d = clientInfo;
    this.e = timeout;
    this.f = "1.1.1-beta";
    this.g = gameSessionId;
    this.h = new e6_2();
    this.h.m = true;
    this.h.n = true;
    this.i = n4_2.a;
    this.j = m4.a;
    
  }
  
  public final l4_2 a(boolean cached){
    this.h.v=false;    
    return this;
  }
}
