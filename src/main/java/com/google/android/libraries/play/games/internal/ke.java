/*
 * Static zigzag decoders for int and long, plus a volatile int a that starts at 100.
 */
package com.google.android.libraries.play.games.internal;

public class ke{
  public static final int b;
  
  public static volatile int a=100;
  
  static {
    b = 0;
  }
  
  public ke(byte[] unused) {}
  
  // ZigZag-decodes a 32-bit value.
  public static int a(int value){
    // For example, 3 decodes to -2 and 4 decodes to 2.
    return value >>> 1 ^ -(value & 0x1);
  }
  
  // ZigZag-decodes a 64-bit value.
  public static long b(long value){
    return value >>> 1 ^ -(value & 0x1);
  }
  
}
