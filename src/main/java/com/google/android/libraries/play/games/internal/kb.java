/*
 * Writes the value at a fixed index of an argument array through an lb writer, with format options
 * b; subclasses define how a present value is written.
 */
package com.google.android.libraries.play.games.internal;

public abstract class kb
{
  public final d9 b;
  public final int a;

  public abstract void a(lb writer, Object value);

  public final int b(){
    return this.a;
  }

  public final d9 c(){
    return this.b;
  }

  public kb(d9 format, int index){
    if (format == null) {
      throw new IllegalArgumentException("format options cannot be null");
    }
    if (index < 0) {
      throw new IllegalArgumentException("invalid index: " + index);
    }
    this.a = index;
    this.b = format;
  }

  public final void d(lb writer, Object[] values){
    // An index past the array end goes to zze, and a null element goes to zzf instead.
    if (a >= values.length) {
      writer.zze();
      return;
    }
    Object value = values[a];
    if (value != null) {
      a(writer, value);
      return;
    }
    writer.zzf();
  }
}
