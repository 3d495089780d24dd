/*
 * Abstract sink that writes one value for a field key and schema object, with an overridable
 * list-writing hook.
 */
package com.google.android.libraries.play.games.internal;

import java.util.Iterator;

public abstract class FieldWriter
{
  public abstract void write(FieldKey type, Object schema, Object value);

  public void writeList(FieldKey type, Iterator schema, Object asserts) {
    throw null;
  }
}
