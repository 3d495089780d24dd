/*
 * Message wrapper whose starting instance is DefaultBytesK's default, passed up to ProtoBytesBase.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBytesK extends ProtoBytesBase implements ProtoMessageType
{
  public ProtoBytesK(byte[] message)
  {
    super(
        DefaultBytesK.getDefaultInstance());
  }

  public ProtoBytesK() {
    super(null);
    throw null;
  }
}
