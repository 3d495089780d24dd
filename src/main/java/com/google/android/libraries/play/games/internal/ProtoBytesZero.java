/*
 * Message wrapper whose starting instance is DefaultBytes's default, passed up to ProtoBytesBase.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBytesZero extends ProtoBytesBase implements ProtoMessageType
{
  public ProtoBytesZero(byte[] message)
  {
    super(
        DefaultBytes.getDefaultInstance());
  }

  public ProtoBytesZero() {
    super(null);
    throw null;
  }
}
