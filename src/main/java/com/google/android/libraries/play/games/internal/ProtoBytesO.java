/*
 * Message wrapper whose starting instance is DefaultBytesO's default, passed up to ProtoBytesBase.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBytesO extends ProtoBytesBase implements ProtoMessageType
{
  public ProtoBytesO(byte[] message)
  {
    super(
        DefaultBytesO.getDefaultInstance());
  }

  public ProtoBytesO() {
    super(null);
    throw null;
  }
}
